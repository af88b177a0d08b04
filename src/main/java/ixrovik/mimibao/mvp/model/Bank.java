/*
 * Describes one task and a user's record against it: the task's identity, the poster's name and
 * mobile, content, money and status, the submitted record images, and the ordered steps and
 * example images shown with it.
 */
package ixrovik.mimibao.mvp.model;

import java.util.ArrayList;
import java.util.List;

public class Bank {

    public String recordId;
    public String taskId;
    public String taskUserName;
    public String taskUserMobile;
    public String taskTitle;
    public String taskContent;
    public String taskNum;
    public String taskMoney;
    public String taskStatus;
    public String packetId;
    public List<String> recordImgList;
    public String recordStatus;
    public String taskImg;
    public String taskUrl;
    public String typeName;
    public String taskCategory;

    public ArrayList<Step> stepDetailsList; //步骤
    public ArrayList<ExampleImg> exampleImgList;// 示例
}

/*
 * Parcelable task step holding image, message and order strings plus an isExample flag, all
 * reached through accessors. writeToParcel writes stepImg, stepMsg and stepOrder in that order.
 * CREATOR reads them back in the same order through the setters into a new Step.
 */
package ixrovik.mimibao.mvp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Step implements Parcelable {

    private String isExample;//是否是示例

    private String stepImg;
    private String stepMsg;
    private String stepOrder;


    /**
     * Reads the isExample string; this pair uses isExample and setExample rather than get and set
     * names.
     */
    public String isExample() {
        return isExample;
    }

    public void setExample(String example) {
        isExample = example;
    }

    /**
     * No-argument constructor that CREATOR uses before it fills the fields through the setters.
     */
    public Step() {

    }

    public Step(String stepImg, String stepMsg, String stepOrder) {
        this.stepImg = stepImg;
        this.stepMsg = stepMsg;
        this.stepOrder = stepOrder;
    }

    public String getStepImg() {
        return stepImg;
    }

    public void setStepImg(String stepImg) {
        this.stepImg = stepImg;
    }

    public String getStepMsg() {
        return stepMsg;
    }

    public void setStepMsg(String stepMsg) {
        this.stepMsg = stepMsg;
    }

    public String getStepOrder() {
        return stepOrder;
    }

    public void setStepOrder(String stepOrder) {
        this.stepOrder = stepOrder;
    }

    @Override
    public String toString() {
        return "Step{" +
                "stepImg='" + stepImg + '\'' +
                ", stepMsg='" + stepMsg + '\'' +
                ", stepOrder='" + stepOrder + '\'' +
                '}';
    }


    /**
     * Returns 0, meaning the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order fixes the read order in createFromParcel, so any added field must go in
        // at the same position in both.
        dest.writeString(stepImg);
        dest.writeString(stepMsg);
        dest.writeString(stepOrder);
    }

    public static final Parcelable.Creator<Step> CREATOR = new Creator<Step>() {
        @Override
        public Step createFromParcel(Parcel source) {
            // 必须按writeToParcel写入的顺序读取数据，不然会出现获取数据出错
            Step mStep = new Step();
            mStep.setStepImg(source.readString());
            mStep.setStepMsg(source.readString());
            mStep.setStepOrder(source.readString());
            return mStep;
        }

        @Override
        public Step[] newArray(int size) {
            return new Step[size];
        }
    };


}

/*
 * Binds each forum post row with avatar, nickname, text and friendly time, and an avatar tap opens
 * UserInfoActivity for that post's userId. Each row also builds a nested RecyclerView of replies
 * with its own adapter. Which replies it shows depends on forum.page and forum.isMore, and a
 * marker entry can be appended to expand them. Tapping the nested list either records the row in
 * activity.position and asks RedPacketDetailActivity to load comments for this post, or opens
 * CommentFragment to reply. The activity is held directly because the adapter reads its mData and
 * supportFragmentManager and calls its loadComment.
 */
package ixrovik.mimibao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.jetbrains.anko.onClick
import ixrovik.mimibao.R
import ixrovik.mimibao.mvp.model.Comment
import ixrovik.mimibao.mvp.model.ForumList.Forum
import ixrovik.mimibao.utils.DateUtils
import ixrovik.mimibao.utils.GlideUtils

class ForumAdapter( val activity: RedPacketDetailActivity,
                   context: Context?, layoutId: Int, data: MutableList<Forum>?) :
        CommonAdapter<Forum>(context, layoutId, data) {

    override fun convert(holder: ViewHolder?, forum: Forum?, position: Int) {
        val image= holder!!.getView<ImageView>(R.id.icon_user)
        GlideUtils.getInstance().initCircleImage(activity,forum!!.userHeadimg,image)
        holder.setText(R.id.tv_user,forum.userNickname)
                .setText(R.id.forum_content,forum.forumNews)
                .setText(R.id.forum_time, DateUtils.friendlyTime(forum.createTime))
        // The listener is replaced on every bind and captures this bind's forum, so the Intent
        // carries the userId of the post last bound to this holder.
        image.onClick {
            val intent = Intent()
            intent.setClass(activity, UserInfoActivity::class.java)
            val bundle = Bundle()
            bundle.putString("userId",forum.userId)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
        val comment = holder.getView<RecyclerView>(R.id.recyclerView)
        // A fresh list is built on every bind. It becomes the nested adapter's data and is also
        // read by the click handler below, so click indexes line up with it row for row.
        val list=ArrayList<Comment>()
        // With at least two replies, page "1" trims the list to the first two plus a marker, so
        // five replies give 2 + marker = 3 rows. Other pages show every loaded reply and add a
        // marker only while isMore is true.
        if (forum.list.size>=2){
            if(forum.page == "1"){//只展示2条回复
                comment.visibility= View.VISIBLE
                list.addAll(forum.list.subList(0,2))
                // The marker is a Comment flagged isCheck that carries only display text. It has
                // no ids and is told apart from real replies only by that flag.
                val comment = Comment()
                comment.isCheck = true
                comment.comment = "查看全部评论>>"
                list.add(comment)
                holder.setVisible(R.id.view1,true)
            }else{
                comment.visibility= View.VISIBLE
                list.addAll(forum.list)
                if (forum.isMore){
                    val comment = Comment()
                    comment.isCheck = true
                    comment.comment = "查看剩余评论>>"
                    list.add(comment)
                    holder.setVisible(R.id.view1,true)
                }
            }
        }else if (forum.list.isEmpty()){
            comment.visibility= View.GONE
            holder.setVisible(R.id.view1,false)

        }else{
            holder.setVisible(R.id.view1,true)
            comment.visibility= View.VISIBLE
            list.addAll(forum.list)
        }
        // A new layout manager and adapter are assigned on every bind, so a recycled row does not
        // keep the previous post's replies.
        comment.layoutManager= LinearLayoutManager(activity)
        val adapter=object :CommonAdapter<Comment>(activity,R.layout.comment_detail_item,list){
            override fun convert(holder: ViewHolder, comment: Comment, position: Int) {
                val tv = holder.getView<TextView>(R.id.tv)
                // Markers render at 10 in grey. Real replies render at 14 with coloured names
                // through Html.fromHtml, so HTML inside nicknames or comment text is interpreted
                // as markup.
                if(comment.isCheck){
                    tv.textSize= 10f
                    tv.text = Html.fromHtml("<font color='#b7b7b7'>${comment.comment}</font>")
                }else{
                    tv.textSize= 14f
                    // A reCommentId of "0" renders "name: text". Any other value renders the
                    // replier, the reply word and the replied-to nickname before the text.
                    if(comment.reCommentId=="0"){
                        //评论别人
                        tv.text = Html.fromHtml("<font color='#4e8cee'>${comment.commUserNickname}:</font>${comment.comment}")
                    }else{
                        tv.text= Html.fromHtml("<font color='#4e8cee'>${comment.commUserNickname}</font>"+"" +
                                "<font color='#9a9a9a'>回复</font>" +
                                "<font color='#4e8cee'>${comment.rcommUserNickname}:</font>${comment.comment}")

                    }
                }

            }

        }
        adapter.setOnItemClickListener(object :MultiItemTypeAdapter.OnItemClickListener{
            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, index: Int) {

                if(list[index].isCheck){//查看全部评论
                    // Here position is the outer row's position captured from convert, not the
                    // nested index. The activity's mData is indexed at that value minus one.
                    activity.position = position-1
                    activity.loadComment(activity.mData[position-1])

                }else{//回复评论
                    // The reply dialog receives the tapped reply's forumId, commentId and
                    // commUserNickname as arguments.
                    val dialog = CommentFragment()
                    val bundle = Bundle()
                    bundle.putString("forumId",list[index].forumId)
                    bundle.putString("commentId",list[index].commentId)
                    bundle.putString("userName",list[index].commUserNickname)
                    dialog.arguments = bundle
                    dialog.show(activity.supportFragmentManager,"commentFragment")
                }

            }

        })

        comment.adapter=adapter
    }
}

/*
 * Groups the listener interfaces through which course, tree-node, user-info and video-completion
 * results are handed back; the outer class holds no state, and screens such as MyCreditsActivity
 * implement the single interface they need.
 */
package com.sytanix.changsha;

import com.sytanix.changsha.bean.CourseChannelBean;
import com.sytanix.changsha.bean.CourseInfo;
import com.sytanix.changsha.bean.UserInfoBean;
import com.sytanix.changsha.treeview.TreeNode;

import java.util.List;

/** Callbacks from presenters and views to the screens. */
public class ChnnelCallBack {
    public interface CourseCallBack {
        void responseCourseChannelList(List<CourseChannelBean> mCourseChannelbean);

        void responseCourseInfoList(List<CourseInfo> mCourseinfo);

        void onCourseDetail(CourseInfo courseInfo);
    }

    public interface TreeViewCallBack {
        void onChannelClick(TreeNode node);
    }

    /**
     * Declares the same onCourseDetail signature as CourseCallBack, so one method in a class
     * implementing both interfaces serves both.
     */
    public interface CourseDetailCallBack {
        void onCourseDetail(CourseInfo courseInfo);
    }

    public interface UserInfoInterface {
        void responseUserInfo(UserInfoBean userInfoBean);
    }

    public interface VideoCompelteInterface {
        void VideoCompelteListener();
    }
}

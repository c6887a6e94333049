/*
 * Holds the server endpoint strings in one place. Most are built by joining DEFAULTPREFIX with an
 * action name and a trailing '?', so callers can append key=value query pairs straight after them
 * or post to them as they are. A few are written out in full instead of being derived from the
 * prefix. A few others are not under the prefix at all, or are not endpoints.
 */
package com.sytanix.changsha;

public class UrlConfigs {


        /**
         * Changing this moves every constant built on DEFAULTPREFIX. It does not move CommentType,
         * CheckLoginStatus or LoginOut, which spell the host out as literal text, and it does not
         * move UPDATEURL.
         */
        public static final String URLHEAD = "https://www.studyportal.example";

        public static final String DEFAULTPREFIX = URLHEAD + "/api/mobile/";

        /**
         * A caller appends its parameters straight after the trailing '?'. For example, adding
         * "a=1&b=2" produces the ValidateUser action with that query.
         */
        public static final String LOGIN = DEFAULTPREFIX + "ValidateUser?";
        /**
         * Gives the same text as DEFAULTPREFIX + "CommentType?", but it is a literal, so it must
         * be edited by hand if the host changes.
         */
        public static final String CommentType = "https://www.studyportal.example/api/mobile/CommentType?";
        public static final String CheckLoginStatus = "https://www.studyportal.example/api/mobile/CheckLoginStatus?";
        /**
         * Resolves to exactly the same string as LOGIN_OUT below.
         */
        public static final String LoginOut = "https://www.studyportal.example/api/mobile/LoginOut?";

        public static final String REGISTER = DEFAULTPREFIX + "Register?";
        public static final String GetGradeList = DEFAULTPREFIX + "GetGradeList?";
        public static final String GetGroupList = DEFAULTPREFIX + "GetGroupList?";
        public static final String GetMessageCenter = DEFAULTPREFIX + "GetMessageCenter?";
        public static final String GetDegreeList = DEFAULTPREFIX + "GetDegreeList?";
        public static final String GetMessageUnreadCount = DEFAULTPREFIX + "GetMessageUnreadCount?";
        public static final String AddCourseComment = DEFAULTPREFIX + "AddCourseComment?";
        public static final String DelCourseComment = DEFAULTPREFIX + "DelCourseComment?";
        /**
         * GET_SMS_CODE below names this same SendMsg action.
         */
        public static final String SendMsg = DEFAULTPREFIX + "SendMsg?";
        public static final String AddMessage = DEFAULTPREFIX + "AddMessage?";
        public static final String SetUserPassword = DEFAULTPREFIX + "SetUserPassword?";
        public static final String GetUserInfo = DEFAULTPREFIX + "GetUserInfo?";
        public static final String UpdateMobile = DEFAULTPREFIX + "UpdateMobile?";
        /**
         * Uses its own host, port and plain http scheme, and points at an .ini file rather than an
         * API action.
         */
        public static final String UPDATEURL = "http://files.bookupdates.example:8080/update/changsha2/androidupdate.ini";
        public static final String UpdateUserInfo = DEFAULTPREFIX + "UpdateUserInfo?";
        public static final String UpdateUserCourse = DEFAULTPREFIX + "UpdateUserCourse?";
        public static final String UploadTimeNode = DEFAULTPREFIX + "UploadTimeNode?";

        public static final String GET_BOOK_LIST = DEFAULTPREFIX+"GetBookInfoList?";
        public static final String GET_BOOK_CHAPTER = DEFAULTPREFIX+"GetBookChapterInfoList?";

        public static final String GET_COURSEINFO_LIST = DEFAULTPREFIX+"GetCourseInfoList?";
        public static final String GET_HISTORY_COURSE = DEFAULTPREFIX+"GetHistoryCourse?";
        public static final String GET_CHANNELINFO_LIST = DEFAULTPREFIX+"GetChannelInfoList?";
        public static final String DISCUSS_LIST = DEFAULTPREFIX + "DiscussList?";
        public static final String GET_USERCOURSEINFO_LIST = DEFAULTPREFIX+"GetUserCourseInfoList?";
        public static final String LOGIN_OUT = DEFAULTPREFIX+"LoginOut?";
        public static final String GET_ARTICLE_LIST = DEFAULTPREFIX+"GetArticleInfoList?";
        /**
         * A plain value, not an endpoint.
         */
        public static final String PORTAL = "1";
        public static final String GetCourseDetail=DEFAULTPREFIX+"GetCourseDetail?";

        public static final String GET_NOTICE_LIST = DEFAULTPREFIX+"GetNoticeInfoList?";
        /**
         * Ends in "id=", so the notice id is appended directly, with no extra separator.
         */
        public static final String Get_NoticeInfoContent = DEFAULTPREFIX+"GetNoticeInfoContent?id=";
        public static final String Get_ArticleChannelInfo_List = DEFAULTPREFIX+"GetArticleChannelInfoList?";
        public static final String ADD_DISCUSS = DEFAULTPREFIX+"AddDiscuss?";

        public static final String UPDATE_TRAINING_STUDENTUP= DEFAULTPREFIX+"UpdateTrainingStudentup?";
        public static final String UPDATE_TRAINING_STUDENTDOWN= DEFAULTPREFIX+"UpdateTrainingStudentdown?";
        public static final String GET_TRAIN_CLASS=  DEFAULTPREFIX+"GetTrainingClass?";
        public static final String GET_RANKINFO_LIST=  DEFAULTPREFIX+"GetRankInfoList?";
        /**
         * Names the same action as GetGradeList but has no trailing '?', so any query appended to
         * it needs its own '?'.
         */
        public static final String GET_GRADLE_LIST=  DEFAULTPREFIX+"GetGradeList";
        public static final String SYNCUSERSTUDYDATA=  DEFAULTPREFIX+"SyncUserStudyData?";


        public static final String TRAIN_TYPE_LIST = DEFAULTPREFIX+"GetTrainingTypeList?";
        public static final String TRAIN_SIGN_IN = DEFAULTPREFIX+"TrainingSignIn?";
        public static final String TRAIN_SIGN_OUT = DEFAULTPREFIX+"TrainingSignOut?";

        /**考试列表
         *
         */
        public static final String GET_EXAM_LIST = DEFAULTPREFIX+"GetExamList?";

        /**获取考试详情
         *
         */
        public static final String GET_EXAM = DEFAULTPREFIX+"GetExam?";

        /**提交考试结果
         *
         */
        public static final String UPDATE_USER_EXAM = DEFAULTPREFIX+"UpdateUserExam?";
        public static final String GET_MY_COURSE  = DEFAULTPREFIX+"getusercourseinfolist?";
        public static final String GET_LINK = DEFAULTPREFIX+"getlink?";
        public static final String GET_SMS_CODE = DEFAULTPREFIX+"SendMsg?";

        /***
         * 获取签到列表
         */
        public static final String GET_PX_SIGN_LIST = DEFAULTPREFIX+"GetClassUserSignList?";
        /***
         * 获取考试类型
         */
        public static final String GET_EXAM_TYPE = DEFAULTPREFIX+"GetExamType?";



}

/*
 * Plays one course in a VideoControlView and shows it under three tabs (detail, chapter list,
 * comments), with a button that starts, pauses or resumes its download. onCreate reads the
 * CourseInfo extra. When the network is up, initdata asks the presenter for the course detail;
 * onCourseDetail fills the detail tab, loads the chapter list and calls playVideo, possibly after
 * a mobile-data prompt. "Mp4" courses play a single video, and "JYAicc" courses play chapters,
 * each started through the list's item-click handler, which playVideo and the completion dialog
 * invoke with performItemClick. Positions are stored through the progress DAOs and posted through
 * the presenter on pause and on chapter switches. A background thread polls login status and, on
 * "offline", pauses and sends the user to login.
 */
package com.sytanix.changsha.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.GTServiceManager;
import com.sytanix.changsha.AppConstants;
import com.sytanix.changsha.ChnnelCallBack.CourseDetailCallBack;
import com.sytanix.changsha.ChnnelCallBack.VideoCompelteInterface;
import com.sytanix.changsha.MyApplication;
import com.sytanix.changsha.R;
import com.sytanix.changsha.adapter.NodeItemAdapter;
import com.sytanix.changsha.bean.CourseInfo;
import com.sytanix.changsha.bean.NodeBean;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.db.DownCourseIndoDao;
import com.sytanix.changsha.db.DownFileDao;
import com.sytanix.changsha.db.DownFinishCourseDao;
import com.sytanix.changsha.db.NodeProgressDao;
import com.sytanix.changsha.db.NodeSaveDao;
import com.sytanix.changsha.db.NstdcProgressDao;
import com.sytanix.changsha.downmanager.DownFileInfo;
import com.sytanix.changsha.downmanager.DownManager;
import com.sytanix.changsha.present.PlayVideoCommentController;
import com.sytanix.changsha.present.PlayVideoPresenter;
import com.sytanix.changsha.utils.Filehelper;
import com.sytanix.changsha.utils.LogUtils;
import com.sytanix.changsha.utils.NetworkStatus;
import com.sytanix.changsha.utils.ToastUtil;
import com.sytanix.changsha.widget.DownloadProgressButton;
import com.sytanix.changsha.widget.MyRatingBar;
import com.sytanix.changsha.widget.VideoControlView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.xutils.common.Callback.Cancelable;

/**
 * 播放视频界面
 */
public class PlayVideoActivity_old extends Activity implements OnClickListener, CourseDetailCallBack {
	/**
	 * Tab headers, their labels, underline cursors and content panes; onClick keeps one header
	 * highlighted and one cursor and one pane visible at a time.
	 */
	private LinearLayout menu, detail_column, nodeview_column, comment_column;
	private TextView comment_evalute, detail_column_tx, nodeview_column_tx, comment_column_tx;
	private ImageView cursor1, cursor2, cursor3;
	private ScrollView layout_detail;
	private LinearLayout layout_evaluate, layout_nodelv;
	private ListView node_listview;
	private TextView courseName;// 课程标题
	private MyRatingBar course_ratingBar;// 课程评分
	private TextView course_score; // 课程分数
	private TextView course_count; // 评价人数
	private TextView teacher, course_classify, course_credit, course_duration, course_progress, course_description;// 教师，分类，学分，学时，达标要求，课程简介
	/**
	 * Button states used here: 0 with "点击下载" for not started, 2 with a progress value and "继续" for
	 * partly downloaded, 3 with "下载完成" for finished.
	 */
	private DownloadProgressButton down;
	// 课程信息
	private CourseInfo info = null;
	// 节点信息
	private NodeBean node = new NodeBean();
	private DownCourseIndoDao downCourseIndoDao;
	private DownFileDao downFileDao; 
	private DownFinishCourseDao downFinishDao;
	private NstdcProgressDao nstdcProgressDao;
	private NodeProgressDao nodeProgressDao;
	private NodeSaveDao nodeSaveDao;
	private VideoControlView videoControlView;
	private NodeItemAdapter nodeItemAdapter;
	private PlayVideoPresenter playVideoPresenter;
	/**
	 * Set true by playVideo just before it simulates a list click, so the click handler plays the
	 * node even when it is already the selected one; the handler clears it again.
	 */
	private boolean auto = false;
	/**
	 * Prefix added to video paths that do not start with "http".
	 */
	private String uriHead = "http://www.video-course.example";
	/**
	 * Portrait height of the video view, captured on the first switch to landscape and handed back
	 * to setNormalScreen when returning to portrait.
	 */
	private int hight = 0;
	/**
	 * Index of the playing chapter in the adapter; -1 until one is chosen. The completion dialog
	 * advances it by one.
	 */
	private int nodePosition = -1;
	/**
	 * Chapter index passed by the caller under "NODEPOSITION", or -1. Besides picking the first
	 * chapter, it decides whether initdata plays offline and whether courseDown checks the
	 * network.
	 */
	private int intentPosition = -1;
	private int lastLocation = 0;
	// 每一个节点信息(用于存放所有节点信息)
	private List<NodeBean> nodeList = new ArrayList<NodeBean>();
	/**
	 * True while the comment tab is shown, so a return to portrait keeps the download button
	 * hidden.
	 */
	private boolean showComment = false;
	/**
	 * Course id used for the detail request; falls back to the id inside the "info" extra.
	 */
	private String intentCourseId;
	/**
	 * True while the "play next chapter" dialog is open, so onResume neither seeks nor restarts
	 * playback behind it.
	 */
	boolean nextDialogShow = false;
	private AlertDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake for the whole life of this window while video plays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_play_video);
		// The lines below dereference info at once, so callers must always pass a CourseInfo under
		// "info".
		info = (CourseInfo) getIntent().getSerializableExtra("info");
		LogUtils.e("playvideo", info.toString());
		intentPosition = getIntent().getIntExtra("NODEPOSITION", -1);
		intentCourseId = getIntent().getStringExtra("CourseId");
		if(TextUtils.isEmpty(intentCourseId)){
			intentCourseId=info.getCourseId();
		}
		// initview must run first: initdata wires the adapter into node_listview and registers the
		// completion listener on videoControlView.
		initview();
		initdata();
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		videoControlView = (VideoControlView) findViewById(R.id.common_videoView);
		detail_column = (LinearLayout) findViewById(R.id.detail_column);
		nodeview_column = (LinearLayout) findViewById(R.id.nodeview_column);
		comment_column = (LinearLayout) findViewById(R.id.comment_column);
		comment_column_tx = (TextView) findViewById(R.id.comment_column_tx);
		nodeview_column_tx = (TextView) findViewById(R.id.nodeview_column_tx);
		detail_column_tx = (TextView) findViewById(R.id.detail_column_tx);
		cursor1 = (ImageView) findViewById(R.id.cursor1);
		cursor2 = (ImageView) findViewById(R.id.cursor2);
		cursor3 = (ImageView) findViewById(R.id.cursor3);
		layout_detail = (ScrollView) findViewById(R.id.layout_detail);
		layout_nodelv = (LinearLayout) findViewById(R.id.layout_nodelv);
		layout_evaluate = (LinearLayout) findViewById(R.id.layout_evaluate);
		courseName = (TextView) findViewById(R.id.courseName);
		course_ratingBar = (MyRatingBar) findViewById(R.id.course_RatingBar);
		course_score = (TextView) findViewById(R.id.course_score);
		course_count = (TextView) findViewById(R.id.course_count);

		teacher = (TextView) findViewById(R.id.teacher);
		course_classify = (TextView) findViewById(R.id.Course_classify);
		course_credit = (TextView) findViewById(R.id.course_credit);
		course_duration = (TextView) findViewById(R.id.Course_Duration);
		course_progress = (TextView) findViewById(R.id.course_progress);
		course_description = (TextView) findViewById(R.id.course_description);

		down = (DownloadProgressButton) findViewById(R.id.course_down);
		down.setCurrentText("点击下载");
		down.setShowBorder(true);
		node_listview = (ListView) findViewById(R.id.node_list);
		// The comment controller is built on the evaluate pane with the course id from the intent,
		// before any detail is fetched.
		new PlayVideoCommentController(this, findViewById(R.id.layout_evaluate),info.getCourseId());

		detail_column.setOnClickListener(this);
		nodeview_column.setOnClickListener(this);
		comment_column.setOnClickListener(this);
		down.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initdata() {
		downCourseIndoDao = new DownCourseIndoDao();
		downFinishDao = new DownFinishCourseDao();
		nstdcProgressDao = new NstdcProgressDao();
		nodeProgressDao = new NodeProgressDao();
		nodeSaveDao = new NodeSaveDao();
		downFileDao = new DownFileDao();
		// 初始化频道老铁接口
		playVideoPresenter = new PlayVideoPresenter(this, this, nstdcProgressDao, nodeSaveDao);
		// The adapter holds the chapter list; its items are what the click handler reads by
		// position.
		nodeItemAdapter = new NodeItemAdapter(this);
		node_listview.setAdapter(nodeItemAdapter);
		// The only place a chapter starts playing. Clicks do nothing until node has an id, which
		// playVideo sets before simulating the first click. Clicking the playing chapter only
		// shows a toast, unless auto is set. Switching to another chapter first saves the old
		// chapter's position on a background thread.
		node_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The loading spinner is shown before any check, including the path that only
				// shows the "already playing" toast.
				videoControlView.progressBar.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(node.getNodeId())) {
					// 第二次点击
					if (node.getNodeId().equals(nodeItemAdapter.getItem(position).getNodeId()) && !auto) {
						ToastUtil.showToast("该课程已经在播放了！");
					} else {
						auto = false;
						if (!node.getNodeId().equals(nodeItemAdapter.getItem(position).getNodeId())){
							LogUtils.e("nodeid", node.getNodeId()+"--get"+nodeItemAdapter.getItem(position).getNodeId());
							//保存上个节点的上个播放时间，并上传
							int currentPosition = videoControlView.videoView.getCurrentPosition();
							new NodeSave_UploadThread(info.getCourseId(), node, currentPosition).start();
						}
						nodePosition = position;
						nodeItemAdapter.selected(position);
						node = nodeItemAdapter.getItem(position);
						playNextNode(info.getCourseName(), node);
						// Gives the timing updater the course, presenter and the newly selected
						// chapter.
						videoControlView.setUpdateSigleTime(info, playVideoPresenter, info.getCourseType(), node.getNodeName(), node.getNodeId(), node);
					}
				}
			}
		});
		// Registers the completion listener before any video can start.
		init_node_video();
		// Login polling starts only with a positive network status and a known user name.
		if (NetworkStatus.getNetWorkStatus(this) > 0 && User.getInstance().getUserName() != null) {
			new CheckLoginThread(this).start();
		}
		// Online, playback waits for onCourseDetail. Offline, the cached info from the intent
		// plays only when a chapter position was passed.
		if (NetworkStatus.getNetWorkStatus(this) > 0) {
			playVideoPresenter.GetCourseDetail(intentCourseId);
		} else {
			if (intentPosition != -1) {
				playVideo(info);
			} else {
				ToastUtil.showToast("网络连接失败.");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab case sets its label to the primary colour and the other two to black, and shows
		// only its own cursor and pane.
		switch (v.getId()) {
		case R.id.detail_column:
			showComment = false;
			detail_column_tx.setTextColor(getResources().getColor(R.color.colorPrimary));
			comment_column_tx.setTextColor(getResources().getColor(R.color.black));
			nodeview_column_tx.setTextColor(getResources().getColor(R.color.black));

			layout_detail.setVisibility(View.VISIBLE);
			layout_nodelv.setVisibility(View.GONE);
			layout_evaluate.setVisibility(View.GONE);

			cursor1.setVisibility(View.VISIBLE);
			cursor2.setVisibility(View.GONE);
			cursor3.setVisibility(View.GONE);
			down.setVisibility(View.VISIBLE);

			break;
		case R.id.nodeview_column:
			showComment = false;
			nodeview_column_tx.setTextColor(getResources().getColor(R.color.colorPrimary));
			comment_column_tx.setTextColor(getResources().getColor(R.color.black));
			detail_column_tx.setTextColor(getResources().getColor(R.color.black));

			layout_nodelv.setVisibility(View.VISIBLE);
			layout_detail.setVisibility(View.GONE);
			layout_evaluate.setVisibility(View.GONE);
			cursor1.setVisibility(View.GONE);
			cursor3.setVisibility(View.GONE);
			cursor2.setVisibility(View.VISIBLE);
			down.setVisibility(View.VISIBLE);
			break;
		case R.id.comment_column:
			showComment = true;
			comment_column_tx.setTextColor(getResources().getColor(R.color.colorPrimary));
			nodeview_column_tx.setTextColor(getResources().getColor(R.color.black));
			detail_column_tx.setTextColor(getResources().getColor(R.color.black));

			layout_evaluate.setVisibility(View.VISIBLE);
			layout_detail.setVisibility(View.GONE);
			layout_nodelv.setVisibility(View.GONE);
			cursor1.setVisibility(View.GONE);
			cursor3.setVisibility(View.VISIBLE);
			cursor2.setVisibility(View.GONE);

			// The download button is hidden only on the comment tab.
			down.setVisibility(View.GONE);
			break;
		// 下载
		case R.id.course_down:
			courseDown();
			break;
		}
	}

	/**
	 * 单集播放
	 */
	public void playVideo(CourseInfo info) {
		// 如果为Mp4点播
		if ("Mp4".equals(info.getCourseType())) {
			// 如果存在本地连接则播放本地
			String extensionName = Filehelper.getInstance().getExtensionName(info.getOnlineUrl());
			// Local copy for a single video. For course "A" and an extension of "mp4" the path is
			// downrootPath + "A/A.mp4". When it exists, the local file plays instead of the
			// network URL.
			String filePath = AppConstants.downrootPath + info.getCourseName() + "/" + info.getCourseName() + "." + extensionName;

			boolean fileExists = Filehelper.getInstance().fileIsExists(filePath);
			if (fileExists) {
				videoControlView.start(filePath);
			} else {
				if (info.getOnlineUrl().startsWith("http")) {
					videoControlView.start(info.getOnlineUrl());
				} else {
					videoControlView.start(uriHead + info.getOnlineUrl());
				}
			}

			// The resume point is the larger of the server position, which is in seconds, and the
			// local progress, which is in milliseconds. Example: lastLocation "90" gives 90000 and
			// local 60000, so playback seeks to 90000. When nothing is stored locally,
			// findProgress gives -1, as onResume also expects, and an empty server value gives 0,
			// so the seek goes to 0.
			int progress = nstdcProgressDao.findProgress(info.getCourseId());
			int lastLocation;
			if (!TextUtils.isEmpty(info.getLastLocation()) && !"".equals(info.getLastLocation())) {
				lastLocation = Integer.parseInt(info.getLastLocation()) * 1000;
			} else {
				lastLocation = 0;
			}
			// 取服务器记录位置与本地进度中较大者
			int mp4Location;
			if (lastLocation > progress) {
				mp4Location = lastLocation;
			} else {
				mp4Location = progress;
			}
			Log.e("单视频续播", "progress" + progress + "--mp4Location" + mp4Location);
			videoControlView.videoView.seekTo(mp4Location);
			// 学习进度为100%
			if (info.getBrowseScore() != null && info.getBrowseScore().contains("100")) {
				videoControlView.videoSeekBar.setEnabled(true);// 可拖动
			} else {
				videoControlView.videoSeekBar.setEnabled(false);// 不可拖动；
			}
			videoControlView.setUpdateSigleTime(info, playVideoPresenter, info.getCourseType(), info.getCourseName(), "" + info.getCourseId(), null);
		} else if ("JYAicc".equals(info.getCourseType())) {// 多视频播放如果传入有position为本地继续播放，无position为获得进度，继续播放，自动播放播放器
			// 无网络
			if (NetworkStatus.getNetWorkStatus(this) < 0) {
				// Offline, the chapter list comes from the info passed in the intent. The chapter
				// is the passed position, else the position saved in nodeSaveDao. If neither
				// exists, node and nodePosition keep their earlier values.
				nodeList = info.getNodeList();
				nodeItemAdapter.setData(nodeList);
				if (intentPosition != -1) {
					node = nodeList.get(intentPosition);
					nodePosition = intentPosition;
				} else {
					int position = nodeSaveDao.findPosition(info.getCourseId());
					if (position != -1) {
						node = nodeList.get(position);
						nodePosition = position;
					}
				}
			} else {
				// Online, nodeList was already filled by onCourseDetail before it called this
				// method.
				if (intentPosition == -1) {// 没有传人点击的position，那么自动播放上次看的集数
					for (int i = 0; i < nodeList.size(); i++) {
						// A null lastNodeId, or one not found in nodeList, starts at the first
						// node. An empty nodeList skips the loop.
						if (info.getLastNodeId() == null) {
							node = nodeList.get(0);
							nodePosition = 0;
							break;
						}
						if (info.getLastNodeId().equals(nodeList.get(i).getNodeId())) {
							node = nodeList.get(i);
							nodePosition = i;
							break;
						}
					}
					// Covers a lastNodeId that matches no chapter: playback starts at the first
					// chapter, provided the list is not empty.
					if (nodePosition == -1 && nodeList.size() > 0) {
						node = nodeList.get(0);
						nodePosition = 0;
					}
				} else {// 传人点击的position，那么自动播放点击的item
					// The passed position is used as an index into nodeList directly, so it must
					// lie within the list.
					node = nodeList.get(intentPosition);
					nodePosition = intentPosition;
				}
				LogUtils.e("onCourseDetail", node.toString()+"nodePosition"+nodePosition);
			}
			// auto makes the handler replay even the currently selected chapter. getChildAt may
			// return null for a row that is off screen; the handler reads only the position.
			auto = true;
			// 模仿点击播放
			node_listview.performItemClick(node_listview.getChildAt(nodePosition), nodePosition, node_listview.getItemIdAtPosition(nodePosition));
		} else {
			ToastUtil.showToast("视频类型不正确");
		}
	}
	// 课程详细加载成功回掉
	@Override
	public void onCourseDetail(CourseInfo courseInfo) {
		if (courseInfo != null) {
			info = courseInfo;
			String avgScore = courseInfo.getAvgScore();
			// The average score must be numeric text, since it drives both the label and the star
			// bar.
			float score = Float.parseFloat(avgScore);
			course_score.setText("" + courseInfo.getAvgScore());
			course_ratingBar.setStar(score);
			course_classify.setText(courseInfo.getChannelName());
			course_description.setText(courseInfo.getDescription());
			courseName.setText(courseInfo.getCourseName());
			teacher.setText("讲师: " + courseInfo.getTeacherName());
			// Credit always shows one decimal at least: "2" becomes "2.0分" and "2.5" stays "2.5分".
			if (info.getCredit().contains(".")) {
				course_credit.setText(courseInfo.getCredit() + "分");
			} else {
				course_credit.setText(courseInfo.getCredit() + ".0分");
			}
			course_duration.setText(courseInfo.getDuration() + "分钟");
			course_progress.setText(courseInfo.getBrowseScore());
			videoControlView.videoControl_title.setText(courseInfo.getCourseName());

			if (courseInfo == null || TextUtils.isEmpty(courseInfo.getCourseId()) || TextUtils.isEmpty(courseInfo.getCourseName())) {
				down.setState(0);
				down.setCurrentText("点击下载");
			} else {
				// 获取DownCourseInfoMap表的内的数据
				if (downCourseIndoDao.findCourseInfo(courseInfo.getCourseId()) == null) {
					// 如果downCourseInfo中没有该信息
					down.setState(0);
					down.setCurrentText("点击下载");
				} else {// ！=null判断是否已经下载完成
					// Status 0 resets the button, 2 shows progress with "继续", and 4 maps to button
					// state 3, "finished". Status 1, actively downloading, leaves the button as it
					// is.
					int downLoadStatus = getDownLoadStatus();
					int downlaodProgress = getDownlaodProgress();
					LogUtils.e("downlaodProgress", downlaodProgress+"downLoadStatus"+downLoadStatus);
					if (downLoadStatus == 0) {
						down.setState(0);
						down.setCurrentText("点击下载");
					}
					
					if (downLoadStatus == 2) {
						down.setState(2);
						down.setProgress(downlaodProgress);
						down.setCurrentText("继续");
					}
					
					if (downLoadStatus == 4) {
						down.setState(3);
						down.setCurrentText("下载完成");
					}
				}
			}
		} else {
			ToastUtil.showToast("获取课程信息失败");
		}
		// 如果类型为mp4的隐藏目录
		if (courseInfo != null && "Mp4".equals(courseInfo.getCourseType())) {
			nodeview_column.setVisibility(View.GONE);
		} else if (courseInfo != null && "JYAicc".equals(courseInfo.getCourseType())) {
			nodeList = courseInfo.getNodeList();
			nodeItemAdapter.setData(nodeList);
		}

		// Any connection other than status 2 asks first, since the dialog names mobile data.
		// Status 2 or no connection plays directly; an unread detail plays nothing.
		if (NetworkStatus.getNetWorkStatus(this) > 0 && NetworkStatus.getNetWorkStatus(this) != 2) {
			// 提示是否继续播放
			NoWifiAlert(this);
		} else if (courseInfo != null) {
			// info was replaced with courseInfo above, so the prompt's playVideo(info) also plays
			// this same fetched object.
			playVideo(courseInfo);
		}
	}


	/**
	 * 视频播完回调
	 */
	public void init_node_video() {
		// Runs when a video ends. For chapter courses it marks the chapter "C", the completed
		// status that playNextNode later reads to start at 0 with seeking unlocked. It then shows
		// a dialog that cannot be cancelled. For single videos it shows 100% and unlocks seeking.
		videoControlView.setVideoCompelteListener(new VideoCompelteInterface() {
			@Override
			public void VideoCompelteListener() {
				// 多节点播放播完视频提示
				if ("JYAicc".equals(info.getCourseType())) {
					if (node != null) {
						node.setStatus("C");
						nodeItemAdapter.notifyDataSetChanged();
					}
					// Set before the dialog shows so that an onResume during the dialog does not
					// restart playback.
					nextDialogShow = true;
					new AlertDialog.Builder(PlayVideoActivity_old.this).setTitle("温馨提示").setMessage("播放下一章节").setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									nextDialogShow = false;
									if (nodePosition != -1)
										if (nodePosition + 1 < nodeItemAdapter.getCount()) {
											nodePosition++;
											videoControlView.progressBar.setVisibility(View.VISIBLE);
											Toast.makeText(PlayVideoActivity_old.this, "正在准备下一个章节", Toast.LENGTH_SHORT).show();
											node_listview.performItemClick(node_listview.getChildAt(nodePosition), nodePosition, node_listview.getItemIdAtPosition(nodePosition));
											videoControlView.startNextVideo();
										}
								}
							}).show();
				}
				if ("Mp4".equals(info.getCourseType())) {
					course_progress.setText("100%");
					videoControlView.videoSeekBar.setEnabled(true);// 可拖动
				}
			}
		});
	}

	/*
	 * --屏幕切换监听事件
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏操作
			if (hight == 0) {
				hight = videoControlView.getMeasuredHeight();// 获取原始高度
			}
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			videoControlView.setFullScreen();
			down.setVisibility(View.GONE);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			 // 竖屏操作 
			videoControlView.setNormalScreen(hight);
			if (showComment) {
				down.setVisibility(View.GONE);
			} else {
				down.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On resume the player seeks to the locally stored position (-1, meaning none, becomes 0):
		// course progress for single videos, the current chapter's progress for chapter courses.
		// It then starts playback and the next-video routine.
		if (!nextDialogShow) {
			if ("Mp4".equals(info.getCourseType())) {
				int progress = nstdcProgressDao.findProgress(info.getCourseId());
				if (progress == -1) {
					progress = 0;
				}
				videoControlView.seekTo(progress);
			} else if ("JYAicc".equals(info.getCourseType())) {
				if (node != null && node.getNodeId() != null) {
					int nodeProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
					if (nodeProgress == -1) {
						nodeProgress = 0;
					}
					videoControlView.seekTo(nodeProgress);
				}
			}
			videoControlView.videoView.start();
			videoControlView.startNextVideo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the login polling thread at its next check, which can be up to 30 seconds later.
		// Nothing sets this flag back to true, so polling ends after the first pause.
		Activity_Survive = false;
		if (info != null) {
			videoControlView.videoView.pause();
			if (!TextUtils.isEmpty(User.getInstance().getUserName())) {
				int ms = videoControlView.videoView.getCurrentPosition();// 当前播放的进度
				// Only chapter courses have adapter items, so only they store per-chapter
				// progress: update when a row exists, insert otherwise, then post the study data.
				if (nodeItemAdapter.getNodeList() != null && nodeItemAdapter.getNodeList().size() > 0) {// 落地缓存播放进度
					if (nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId()) != -1) {
						nodeProgressDao.updateNodeProgress(info.getCourseId(), node.getNodeId(), ms);
					} else {
						nodeProgressDao.addNodeProgress(User.getInstance().getUserName(), info.getCourseId(), node.getNodeId(), ms);
					}
					playVideoPresenter.postUserStudyData(info.getCourseId(), node, ms, nodePosition);
				}

				if ("Mp4".equals(info.getCourseType())) {
					// Subtracting the raw time-zone offset makes the default-zone formatter print
					// elapsed time. Example: 3723000 ms gives "01:02:03", then "010203" once
					// colons are removed. The pattern wraps after 24 hours.
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
					String hms = formatter.format(ms - TimeZone.getDefault().getRawOffset());
					String uptime = hms.replace(":", "").replace(" ", "");
					LogUtils.e("uptime", "ms==" + ms + " hms==" + hms + "uptime==" + uptime);
					playVideoPresenter.uploadTimeNode(uptime, info.getCourseId(), ms);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Activity_Survive = false;
		// Releases the player when the activity is destroyed.
		videoControlView.videoView.stopPlayback();
	}

	/**
	 * 下载
	 */
	private void courseDown() {
		// 没有数据或没有连接网络下载链接为空
		if (info != null && info.getOnlineUrl() != null && !info.getOnlineUrl().equals("")) {
			// 单节点时，当只有在线媒体资源播放下载时判断网络,多节点,下载
			if (intentPosition != -1 && NetworkStatus.getNetWorkStatus(this) < 0) {
				ToastUtil.showToast("网络连接失败.");
			} else {
				int downLoadStatus = getDownLoadStatus();
				if (downLoadStatus == 4) {
					ToastUtil.showToast("已经下载完成!");
				} else {
					// 下载Mp4
					if ("Mp4".equals(info.getCourseType())) {
						String extensionName = Filehelper.getInstance().getExtensionName(info.getOnlineUrl());
						String downUrl;
						if (info.getOnlineUrl().startsWith("http")) {
							downUrl = info.getOnlineUrl();
						} else {
							downUrl = uriHead + info.getOnlineUrl();
						}
						
						// 下载缓存有没有该任务
						if (downCourseIndoDao.findCourseInfo(info.getCourseId()) == null) {
								ArrayList<DownFileInfo> list = new ArrayList<>();
								DownFileInfo downFile = new DownFileInfo(info.getCourseName(), null, downUrl);
								downFile.setState(2);
								DownManager.getInstance().download(downFile);

								info.setExtensionName(extensionName);
								list.add(downFile);
								ToastUtil.showToast("正在下载.....");
								downCourseIndoDao.insertDownCoureseInfo(User.getInstance().getUserName(), info.getCourseId(), info, list);
						} else {// 已经下载存在表里
							// 在下载管理类中找到已经下载的任务
							DownFileInfo tempDownFile = MyApplication.downMap.get(info.getCourseName() + info.getCourseName());
							if (tempDownFile != null) {
								// State 1 is treated as running, so a tap pauses it; any other
								// state resumes it.
								if (tempDownFile.getState() != 1) {
									DownManager.getInstance().download(tempDownFile);
									ToastUtil.showToast("继续下载");
								} else {
									DownManager.getInstance().pause(tempDownFile);
									down.setCurrentText("继续");
									ToastUtil.showToast("暂停下载");
								}
							} else {
								// The record exists but no task is in memory: a new task is
								// started and the stored record is left as it is.
								DownFileInfo downFile = new DownFileInfo(info.getCourseName(), null, downUrl);
								downFile.setState(2);
								DownManager.getInstance().download(downFile);
							}
						}
					} else if ("JYAicc".equals(info.getCourseType())) {// 下载节点
						// info takes the chapter list into the saved record, and the extension
						// comes from the first chapter's video path.
						info.setNodeList(nodeList);
						if (nodeList.size() > 0) {
							String extensionName = Filehelper.getInstance().getExtensionName(nodeList.get(0).getMp4());
							info.setExtensionName(extensionName);

							// While any chapter is downloading, a tap pauses every chapter file in
							// the record. Otherwise every chapter is queued again with a new task,
							// and the record is inserted only if none exists yet.
							if (downLoadStatus == 1) {
								ToastUtil.showToast("暂停");
								List<DownFileInfo> downFileInfoList = downCourseIndoDao.findCourseInfoList(info.getCourseId());
								if (downFileInfoList != null) {
									for (int i = 0; i < downFileInfoList.size(); i++) {
										DownManager.getInstance().pause(downFileInfoList.get(i));
									}
									down.setCurrentText("继续");
									down.postInvalidate();
								}
							} else {
								ToastUtil.showToast("正在下载.....");
								ArrayList<DownFileInfo> list = new ArrayList<>();
								for (int i = 0; i < nodeList.size(); i++) {
									NodeBean node = nodeList.get(i);
									String downUrl;
									if (node.getMp4().startsWith("http")) {
										downUrl = node.getMp4();
									} else {
										downUrl = uriHead + node.getMp4();
									}
									DownFileInfo downloadInfo = new DownFileInfo(info.getCourseName(), node, downUrl);
									downloadInfo.setState(2);
									list.add(downloadInfo);
									DownManager.getInstance().download(downloadInfo);
								}
								if (downCourseIndoDao.findCourseInfo(info.getCourseId()) == null) {
									downCourseIndoDao.insertDownCoureseInfo(User.getInstance().getUserName(), info.getCourseId(), info, list);
								}
							}
						}
					} else {
						ToastUtil.showToast("视频类型不正确");
					}
				}
			}
		} else {
			ToastUtil.showToast("下载链接异常");
		}
		
	}
	/**
	 * Stops playback and shows the dialog_401 layout through a context held by GTServiceManager.
	 * Confirming cancels every request in downloadInfoMap, resets the user, opens LoginActivity
	 * with NeedCallback true and closes this screen.
	 */
	public void showDialog() {
		videoControlView.videoView.stopPlayback();
		final AlertDialog alertDialog = new AlertDialog.Builder(GTServiceManager.context).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_401);
		Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
		btn_confim.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				for (Cancelable e : MyApplication.downloadInfoMap.values()) {
					if (e != null) {
						e.cancel();
					}
				}
				Intent intent = new Intent(GTServiceManager.context, LoginActivity.class);
				User.getInstance().reset();
				intent.putExtra("NeedCallback", true);
				GTServiceManager.context.startActivity(intent);
				PlayVideoActivity_old.this.finish();
			}
		});
	}

	// 播放视频提醒
	public void NoWifiAlert(Context mContext) {
		// "继续播放" plays the current info, while "暂不播放" only closes the prompt, so nothing starts
		// until the user picks a chapter.
		AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("警告").setIcon(android.R.drawable.ic_dialog_alert).setMessage("目前网络状态为:数据流量，是否继续播放视频?")
				.setCancelable(false).setPositiveButton("继续播放", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						playVideo(info);
						dialog.dismiss();
					}
				}).setNegativeButton("暂不播放", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In portrait, back closes the screen. In landscape it requests portrait orientation
		// instead, so fullscreen is left rather than the activity. Keys other than back go to the
		// default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int orientation = getResources().getConfiguration().orientation;

			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				finish();
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * 点子Item时播放视频
	 * 
	 * @param CourseName
	 * @param node
	 */
	private void playNextNode(String CourseName, NodeBean node) {
		String extensionName = Filehelper.getInstance().getExtensionName(node.getMp4());
		// A downloaded chapter is stored under its node id. For course "A", node "n1" and
		// extension "mp4" the path is downrootPath + "A/n1.mp4". The remote test uses
		// contains("http"), whereas the single-video path uses startsWith.
		String filepath = AppConstants.downrootPath + CourseName + "/" + node.getNodeId() + "." + extensionName;
		boolean fileExists = Filehelper.getInstance().fileIsExists(filepath);
		if (fileExists) {
			videoControlView.start(filepath);
		} else {
			if (node.getMp4().contains("http")) {
				videoControlView.start(node.getMp4());
			} else {
				videoControlView.start(uriHead + node.getMp4());
			}
		}
		// 已经完成
		if (node.getStatus().equals("C")) {
			videoControlView.seekTo(0);
			videoControlView.videoSeekBar.setEnabled(true);// 可拖动
		} else {// 未完成
			videoControlView.videoSeekBar.setEnabled(false);// 不可拖动；
			int seekTime = 0;
			if (node.getTime() != null && !node.getTime().equals("")) {
				seekTime = Integer.parseInt(node.getTime()) * 1000;
			}
			// 播放Mp4点播
			int nodeProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
			int progress = 0;
			if (seekTime > nodeProgress) {
				progress = seekTime;
			} else {
				progress = nodeProgress;
			}
			Log.e("node进度", "nodeProgress ? seekTime" + nodeProgress + "=" + seekTime + "progress" + progress);
			videoControlView.seekTo(progress);
		}
	}

	/**
	 * 监听登录状态死线程
	 */
	class CheckLoginThread extends Thread {
		private Context context;
		private Handler handler;

		public CheckLoginThread(Context context) {
			this.context = context;
			handler = new Handler();
		}

		@Override
		public void run() {
			String status;
			while (true) {
				if (!Activity_Survive) {
					break;
				}
				try {
					status = playVideoPresenter.CheckLoginStatus();

					if ("offline".equals(status)) {
						break;
					}

					Thread.sleep(30 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// 更新UI
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (Activity_Survive) {
						// onPause is called directly to pause the video and store and post
						// progress before the login dialog shows; it also clears Activity_Survive.
						PlayVideoActivity_old.this.onPause();
						showDialog();
					} else {
						Log.i("PlayVideoActivity", "one Thread is stoped");
					}

				}
			});
		}
	}

	// 保存节点信息和上传
	private class NodeSave_UploadThread extends Thread {
		String CourseId;
		int currentPosition;
		NodeBean node;

		public NodeSave_UploadThread(String CourseId, NodeBean node, int currentPosition) {
			this.CourseId = CourseId;
			this.node = node;
			this.currentPosition = currentPosition;
		}

		@Override
		public void run() {
			int findProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
			if (findProgress != -1) {// 数据库存在该节点信息时,比较大小在存
				int progress = currentPosition;
				if (findProgress > currentPosition) {
					progress = findProgress;
				}
				nodeProgressDao.updateNodeProgress(info.getCourseId(), node.getNodeId(), progress);
			} else {// 不存在就直接存
				nodeProgressDao.addNodeProgress(User.getInstance().getUserName(), info.getCourseId(), node.getNodeId(), currentPosition);
			}
			playVideoPresenter.postUserStudyData(CourseId, node, currentPosition, nodeList.indexOf(node));
		}
	}

	/**
	 * Shared with CheckLoginThread; cleared in onPause and onDestroy.
	 */
	private boolean Activity_Survive = true;

	// 获取下载总进度，如果是mp4 则是单集的下载进度，如果是多集则是多集的下载进度总百分比
	private int getDownlaodProgress() {
		// Single video: progress of its one in-memory task, or 0. Chapter course: the mean over
		// all recorded files, with missing tasks counting 0. Example: three files at 100, 50 and
		// no task give 100/3 + 50/3 = 50. The result is truncated to int.
		double downProgress = 0;
		// 单集的下载进度
		if ("Mp4".equals(info.getCourseType())) {
			DownFileInfo downFileInfo = MyApplication.downMap.get(info.getCourseName() + info.getCourseName());
			if (downFileInfo != null) {
				downProgress = downFileInfo.getProgress();
			}
			// 多集的下载进度总百分比
		} else if ("JYAicc".equals(info.getCourseType())) {
			List<DownFileInfo> downFileInfoList = downCourseIndoDao.findCourseInfoList(info.getCourseId());
			float progress = 0;
			for (int i = 0; i < downFileInfoList.size(); i++) {
				DownFileInfo fileInfo = downFileInfoList.get(i);
				DownFileInfo downFileInfo = MyApplication.downMap.get(fileInfo.getCourseName() + fileInfo.getDownName());
				if (downFileInfo != null) {
					int fileProgress = downFileInfo.getProgress();
					progress += fileProgress * 1.0f / downFileInfoList.size();
				}
			}
			downProgress = progress;
			LogUtils.e("多视频进度", ""+progress);
		}
		return (int) downProgress;
	}

	private int getDownLoadStatus() {
		// Single video: the task's state, or 0 with no task. Chapter course: 1 as soon as any file
		// is running, 0 if any file has no in-memory task, 4 when all are 4, else 2. Example:
		// states 4, 4, 2 give a sum of 8, not 12, so 2. An empty list gives 2. Without a stored
		// list, the video files in the course folder are counted: a count equal to the number of
		// chapters means 4. Other course types give 2.
		int downLoadStatus = 0;
		if ("Mp4".equals(info.getCourseType())) {
			DownFileInfo downFileInfo = MyApplication.downMap.get(info.getCourseName() + info.getCourseName());
			if (downFileInfo != null) {
				downLoadStatus = downFileInfo.getState();
			}
		} else if ("JYAicc".equals(info.getCourseType())) {
			List<DownFileInfo> downFileInfoList = downCourseIndoDao.findCourseInfoList(info.getCourseId());
			int downLoadingNum = 0;
			if (downFileInfoList != null) {
				for (int i = 0; i < downFileInfoList.size(); i++) {
					DownFileInfo fileInfo = downFileInfoList.get(i);
					DownFileInfo downFileInfo = MyApplication.downMap.get(fileInfo.getCourseName() + fileInfo.getDownName());
					if (downFileInfo != null) {
						int status = downFileInfo.getState();
						if (status == 1) {
							return downLoadStatus = 1;
						}
						if (status == 4) {
							downLoadingNum += 4;
						}
					} else {
						return downLoadStatus;
					}
				}
				if (downLoadingNum != 0 && downLoadingNum == 4 * downFileInfoList.size()) {
					downLoadStatus = 4;
				} else {
					downLoadStatus = 2;
				}
			} else {
				// 多节点课程列表为空
				if (nodeList.size() == 0) {
					return downLoadStatus;
				}
				// 没有从数据库拿到下载数据,查询该文件夹下的MP4数量进行比较
				String filePath = AppConstants.downrootPath + "/" + info.getCourseName();// 该课程的路径
				String extensionName = Filehelper.getInstance().getExtensionName(info.getOnlineUrl());
				int mp4Num = Filehelper.getInstance().GetMp4Num(filePath, extensionName);
				if (mp4Num == nodeList.size()) {
					downLoadStatus = 4;
				} else {
					return downLoadStatus = 2;
				}
			}
		} else {
			return 2;
		}
		return downLoadStatus;
	}
}

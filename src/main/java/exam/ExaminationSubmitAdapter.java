/*
 * Supplies the exam pager's pages from a list of prepared views. Each page shows one question's
 * text, up to four options and a progress counter, and taps on the options highlight choices.
 * Single-choice and true/false pages keep one letter in the shared static fields singleSelect and
 * panduanSelect, multi-choice pages keep a list of letters per page position in multiSelectMap,
 * and map records which single or true/false pages have had a tap. The previous and next buttons
 * share LinearOnClickListener, which checks the current page, replaces that question's entry in
 * the activity's questionInfos (matched by title) and moves the pager through setCurrentView.
 * After the last page it calls SumbitExam. The single and true/false letters are not keyed by
 * page, so the value saved is whatever was tapped most recently before a button press.
 */
package exam;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytanix.changsha.R;
import com.sytanix.changsha.bean.SaveQuestionInfo;

import exam.bean.AnSwerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExaminationSubmitAdapter extends PagerAdapter {

	/**
	 * Indexed in step with viewItems: the page at position N shows dataItems.get(N), and the
	 * counter uses this list's size.
	 */
	List<AnSwerInfo> dataItems;
	/**
	 * Owner of questionInfos, setCurrentView and SumbitExam, and the context used for every Toast.
	 */
	ExamContentActivity mContext;
	List<View> viewItems;
	/**
	 * Holds the page bound by the latest instantiateItem call and is overwritten on each call.
	 * Listeners never read it; they use their own holder.
	 */
	View convertView;
	/**
	 * Position to true once any option on a single-choice or true/false page is tapped. Nothing
	 * here removes an entry, so an answered page keeps passing the forward check.
	 */
	private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	private Map<Integer, String> mapMultiSelect = new HashMap<Integer, String>();
	 
	//存储单选结果
	 static String singleSelect;
	//存储判断结果
	 static String panduanSelect;
	//存储多选结果
	static Map<Integer,List<String>> multiSelectMap;
	/**
	 * Direction of the latest button press, recomputed in onClick by comparing the target page
	 * with the current page.
	 */
	boolean isNext = false;

	/**
	 * Both lists are stored as given, not copied, so later changes to them show up in getCount and
	 * instantiateItem.
	 */
	public ExaminationSubmitAdapter(ExamContentActivity context, List<View> viewItems,
                                    List<AnSwerInfo> dataItems) {
		super();
		this.mContext = context;
		this.viewItems = viewItems;
		this.dataItems = dataItems;
		// multiSelectMap is static but replaced here, so building a new adapter drops multi-choice
		// selections made through any earlier one.
		this.multiSelectMap = new HashMap<Integer, List<String>>();
	}

	@Override
	public int getCount() {
		return viewItems == null ? 0 : viewItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The removed view stays in viewItems with its backgrounds, visibility and listeners, and
		// instantiateItem reuses that same object if the page returns.
		container.removeView(viewItems.get(position));
	}

	/**
	 * Puts all four rows back to the unselected look so that the single and true/false handlers
	 * can then highlight exactly one row. It leaves map and the selection strings unchanged.
	 */
	public void clearSelect(final LinearLayout layoutA,final LinearLayout layoutB,final LinearLayout layoutC,final LinearLayout layoutD,
	final TextView tvA,final TextView tvB,final TextView tvC,final TextView tvD ){

		layoutA.setBackgroundResource(R.drawable.edit_shape);
		layoutB.setBackgroundResource(R.drawable.edit_shape);
		layoutC.setBackgroundResource(R.drawable.edit_shape);
		layoutD.setBackgroundResource(R.drawable.edit_shape);

		tvA.setTextColor(Color.parseColor("#333333"));
		tvB.setTextColor(Color.parseColor("#333333"));
		tvC.setTextColor(Color.parseColor("#333333"));
		tvD.setTextColor(Color.parseColor("#333333"));

	}

	/**
	 * A new holder is made for each instantiateItem call and captured by that page's click
	 * listeners, so each listener touches only its own page's views.
	 */
	public class ViewHolder {
		TextView question;
		Button nextBtn;
		Button previousBtn;
		TextView totalText;
		TextView tvA, tvB, tvC, tvD;
		LinearLayout layoutA, layoutB, layoutC, layoutD;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final ViewHolder holder = new ViewHolder();
		convertView = viewItems.get(position);
		holder.question = (TextView) convertView
				.findViewById(R.id.activity_prepare_test_question);
		holder.nextBtn = (Button) convertView.findViewById(R.id.nextBtn);
		holder.previousBtn = (Button) convertView
				.findViewById(R.id.previousBtn);
		holder.totalText = (TextView) convertView.findViewById(R.id.totalTv);
		holder.layoutA = (LinearLayout) convertView
				.findViewById(R.id.activity_prepare_test_layout_a);
		holder.layoutB = (LinearLayout) convertView
				.findViewById(R.id.activity_prepare_test_layout_b);
		holder.layoutC = (LinearLayout) convertView
				.findViewById(R.id.activity_prepare_test_layout_c);
		holder.layoutD = (LinearLayout) convertView
				.findViewById(R.id.activity_prepare_test_layout_d);
		holder.tvA = (TextView) convertView
				.findViewById(R.id.vote_submit_select_text_a);
		holder.tvB = (TextView) convertView
				.findViewById(R.id.vote_submit_select_text_b);
		holder.tvC = (TextView) convertView
				.findViewById(R.id.vote_submit_select_text_c);
		holder.tvD = (TextView) convertView
				.findViewById(R.id.vote_submit_select_text_d);
		// Counter is one-based: position 0 of 20 questions shows "1/20".
		holder.totalText.setText((position + 1) + "/" + dataItems.size());

		// A row whose option text is empty is hidden. Rows are never made visible again here,
		// which relies on each view always showing the same question.
		if (dataItems.get(position).getOptionA().equals("")) {
			holder.layoutA.setVisibility(View.GONE);
		}
		if (dataItems.get(position).getOptionB().equals("")) {
			holder.layoutB.setVisibility(View.GONE);
		}
		if (dataItems.get(position).getOptionC().equals("")) {
			holder.layoutC.setVisibility(View.GONE);
		}
		if (dataItems.get(position).getOptionD().equals("")) {
			holder.layoutD.setVisibility(View.GONE);
		}
		// Only the text views are forced visible. A hidden row's text stays inside its GONE
		// parent, so it still does not appear.
		holder.tvA.setVisibility(View.VISIBLE);
		holder.tvB.setVisibility(View.VISIBLE);
		holder.tvC.setVisibility(View.VISIBLE);
		holder.tvD.setVisibility(View.VISIBLE);
		holder.tvA.setText("A." + dataItems.get(position).getOptionA());
		holder.tvB.setText("B." + dataItems.get(position).getOptionB());
		holder.tvC.setText("C." + dataItems.get(position).getOptionC());
		holder.tvD.setText("D." + dataItems.get(position).getOptionD());

		//判断题目类型
		if (dataItems.get(position).getQuestionType().equals("1")) {
			holder.question.setText("[单选题]   " + dataItems.get(position).getQuestionName());
			holder.layoutA.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					clearSelect(holder.layoutA,holder.layoutB,holder.layoutC,holder.layoutD,holder.tvA,holder.tvB,holder.tvC,holder.tvD);
					// Marks the page answered for the forward check and records the letter in the
					// shared field that the next button press saves.
					map.put(position, true);
					singleSelect = "A";
					holder.tvA.setTextColor(Color.parseColor("#ec4747"));
					holder.layoutA.setBackgroundResource(R.drawable.red_shape_radius);
				}
			});

			holder.layoutB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearSelect(holder.layoutA,holder.layoutB,holder.layoutC,holder.layoutD,holder.tvA,holder.tvB,holder.tvC,holder.tvD);
					map.put(position, true);
					singleSelect="B";
					holder.tvB.setTextColor(Color.parseColor("#ec4747"));
					holder.layoutB.setBackgroundResource(R.drawable.red_shape_radius);
				}
			});

			holder.layoutC.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					clearSelect(holder.layoutA,holder.layoutB,holder.layoutC,holder.layoutD,holder.tvA,holder.tvB,holder.tvC,holder.tvD);
					map.put(position, true);
					singleSelect="C";
					holder.tvC.setTextColor(Color.parseColor("#ec4747"));
					holder.layoutC.setBackgroundResource(R.drawable.red_shape_radius);
				}
			});

			holder.layoutD.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearSelect(holder.layoutA,holder.layoutB,holder.layoutC,holder.layoutD,holder.tvA,holder.tvB,holder.tvC,holder.tvD);
					map.put(position, true);
					singleSelect="D";
					holder.tvD.setTextColor(Color.parseColor("#ec4747"));
					holder.layoutD.setBackgroundResource(R.drawable.red_shape_radius);

				}
			});

		}//单选题结束
		else if (dataItems.get(position).getQuestionType().equals("2")) {
			holder.question.setText("[多选题]   " + dataItems.get(position).getQuestionName());

			// Each multi-choice row toggles its letter in this page's list. The first tap on the
			// page creates the list, and later taps remove the letter if the scan finds it,
			// otherwise add it. Tapping A, then C, then A leaves ["C"]. Letters keep tap order, so
			// C then A is later saved as "CA".
			holder.layoutA.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isSelect = false;
					if (multiSelectMap.get(position)!=null) {
						for (String select : multiSelectMap.get(position)) {
							if (select.equals("A")) {
								isSelect = true;
							}
						}
						//对所选内容进行判断  存在的话删除,不存在的话添加
						if (isSelect) {
							holder.layoutA.setBackgroundResource(R.drawable.edit_shape);
							holder.tvA.setTextColor(Color.parseColor("#333333"));
							multiSelectMap.get(position).remove("A");
						}else {
							holder.layoutA.setBackgroundResource(R.drawable.red_shape_radius);
							holder.tvA.setTextColor(Color.parseColor("#ec4747"));
							multiSelectMap.get(position).add("A");
						}
					}else {
						List<String> select = new ArrayList<>();
						select.add("A");
						multiSelectMap.put(position,select);
						holder.layoutA.setBackgroundResource(R.drawable.red_shape_radius);
						holder.tvA.setTextColor(Color.parseColor("#ec4747"));
					}
				}
			});

			holder.layoutB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isSelect = false;
					if (multiSelectMap.get(position)!=null) {
						for (String select : multiSelectMap.get(position)) {
							if (select.equals("B")) {
								isSelect = true;
							}
						}
						//对所选内容进行判断  存在的话删除,不存在的话添加
						if (isSelect) {
							holder.layoutB.setBackgroundResource(R.drawable.edit_shape);
							holder.tvB.setTextColor(Color.parseColor("#333333"));
							multiSelectMap.get(position).remove("B");
						}else {
							holder.layoutB.setBackgroundResource(R.drawable.red_shape_radius);
							holder.tvB.setTextColor(Color.parseColor("#ec4747"));
							multiSelectMap.get(position).add("B");
						}
					}else {
						List<String> select = new ArrayList<>();
						select.add("B");
						multiSelectMap.put(position,select);
						holder.layoutB.setBackgroundResource(R.drawable.red_shape_radius);
						holder.tvB.setTextColor(Color.parseColor("#ec4747"));
					}
				}
			});

			holder.layoutC.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isSelect = false;
					if (multiSelectMap.get(position)!=null) {
						for (String select : multiSelectMap.get(position)) {
							if (select.equals("C")) {
								isSelect = true;
							}
						}
						//对所选内容进行判断  存在的话删除,不存在的话添加
						if (isSelect) {
							holder.layoutC.setBackgroundResource(R.drawable.edit_shape);
							holder.tvC.setTextColor(Color.parseColor("#333333"));
							multiSelectMap.get(position).remove("C");
						}else {
							holder.layoutC.setBackgroundResource(R.drawable.red_shape_radius);
							holder.tvC.setTextColor(Color.parseColor("#ec4747"));
							multiSelectMap.get(position).add("C");
						}
					}else {
						List<String> select = new ArrayList<>();
						select.add("C");
						multiSelectMap.put(position,select);
						holder.layoutC.setBackgroundResource(R.drawable.red_shape_radius);
						holder.tvC.setTextColor(Color.parseColor("#ec4747"));
					}
				}
			});

			holder.layoutD.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					boolean isSelect = false;
					if (multiSelectMap.get(position)!=null) {
						for (String select : multiSelectMap.get(position)) {
							if (select.equals("D")) {
								isSelect = true;
							}
						}
						//对所选内容进行判断  存在的话删除,不存在的话添加
						if (isSelect) {
							holder.layoutD.setBackgroundResource(R.drawable.edit_shape);
							holder.tvD.setTextColor(Color.parseColor("#333333"));
							multiSelectMap.get(position).remove("D");
						}else {
							holder.layoutD.setBackgroundResource(R.drawable.red_shape_radius);
							holder.tvD.setTextColor(Color.parseColor("#ec4747"));
							multiSelectMap.get(position).add("D");
						}
					}else {
						List<String> select = new ArrayList<>();
						select.add("D");
						multiSelectMap.put(position,select);
						holder.layoutD.setBackgroundResource(R.drawable.red_shape_radius);
						holder.tvD.setTextColor(Color.parseColor("#ec4747"));
					}

				}
			});

		} else {//判断题目
			// Only rows A and B get listeners on true/false pages. Rows C and D still show unless
			// their option text is empty.
			holder.question.setText("[判断题]   " + dataItems.get(position).getQuestionName());

			holder.layoutA.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearSelect(holder.layoutA,holder.layoutB,holder.layoutC,holder.layoutD,holder.tvA,holder.tvB,holder.tvC,holder.tvD);
					map.put(position, true);
					holder.layoutA.setBackgroundResource(R.drawable.red_shape_radius);
					holder.tvA.setTextColor(Color.parseColor("#ec4747"));
					panduanSelect = "A";
				}
			});
			holder.layoutB.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					clearSelect(holder.layoutA,holder.layoutB,holder.layoutC,holder.layoutD,holder.tvA,holder.tvB,holder.tvC,holder.tvD);
					holder.layoutB.setBackgroundResource(R.drawable.red_shape_radius);
					holder.tvB.setTextColor(Color.parseColor("#ec4747"));
					map.put(position, true);
					panduanSelect = "B";
				}
			});
		}

		// The span covers characters 0 to 5, which is exactly the bracketed type tag such as
		// "[单选题]". The spaces and the question name after it stay in the default color.
		SpannableStringBuilder spannableStringBuilderRed = null;
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ec4747"));
		spannableStringBuilderRed = new SpannableStringBuilder(holder.question.getText().toString());
		spannableStringBuilderRed.setSpan(redSpan, 0,
				5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.question.setText(spannableStringBuilderRed);

		// On the last page the next button reads as hand-in. Its listener target is then
		// dataItems.size(), which triggers the submit prompt.
		if (position == viewItems.size() - 1) {
			holder.nextBtn.setText("交卷");
		}
		// On page 0 the previous target is -1, which onClick answers with a first-page toast and
		// nothing else.
		holder.previousBtn
				.setOnClickListener(new LinearOnClickListener(position - 1,
						false, position, holder));
		holder.nextBtn.setOnClickListener(new LinearOnClickListener(
				position + 1, true, position, holder));
		container.addView(viewItems.get(position));
		return viewItems.get(position);
	}

	/**
	 * mPosition is the page to move to, mCurrentPosition is the page being left, and viewHolder is
	 * the page's views.
	 */
	class LinearOnClickListener implements OnClickListener {
		private int mPosition;
		private boolean mIsNext;
		private int mCurrentPosition;
		private ViewHolder viewHolder;

		/**
		 * The current position tells onClick which question's answer to save. The target position
		 * is passed to setCurrentView and compared against -1 and the question count.
		 */
		public LinearOnClickListener(int position, boolean isnext,
                                     int currentPosition, ViewHolder viewHolder) {
			super();
			this.mPosition = position;
			this.mCurrentPosition = currentPosition;
			this.viewHolder= viewHolder;
			this.mIsNext = isnext;

		}

		@Override
		public void onClick(View v) {

			// Any target other than one step away leaves isNext as it was.
			if(mPosition == mCurrentPosition + 1){
				isNext =true;
			}else if(mPosition == mCurrentPosition -1){
				isNext =false;
			}
			// The first-page case returns without saving anything or moving the pager.
			if (mPosition == -1) {
				Toast.makeText(mContext, "已经是第一页", Toast.LENGTH_SHORT).show();
			} else if  (dataItems.get(mCurrentPosition).getQuestionType().equals("1")) {

				// A choice is required only when moving forward; going back still stores whatever
				// singleSelect holds at that moment.
				if (!map.containsKey(mCurrentPosition) && isNext){
					Toast.makeText(mContext, "请选择选项", Toast.LENGTH_SHORT).show();
					return;
				}

				// Each saved entry whose title equals this question's name is removed and later
				// replaced by one new entry. If nothing was tapped since the last save,
				// singleSelect is "" and the old answer is carried over. For example, page 3 was
				// saved as "B" and is revisited; pressing next without a tap restores "B" and
				// saves it again.
				for (int i = 0; i<mContext.questionInfos.size();i++){
					if (mContext.questionInfos.get(i).getQuestionTitle().equals(dataItems.get(mCurrentPosition).getQuestionName())){
						// A page revisited without a new tap keeps its saved answer.
						if ("".equals(singleSelect)) {
							singleSelect = mContext.questionInfos.get(i).getAnswer();
						}
						mContext.questionInfos.remove(mContext.questionInfos.get(i));
					}
				}
				mContext.questionInfos.add(new SaveQuestionInfo(dataItems.get(mCurrentPosition).getQuestionId(),dataItems.get(mCurrentPosition).getQuestionType(),
						dataItems.get(mCurrentPosition).getQuestionName(),singleSelect));
				// singleSelect is cleared only after the save, so the next page starts empty and a
				// revisit can restore its stored answer.
				mContext.setCurrentView(mPosition);
				singleSelect = "";
			}else if (dataItems.get(mCurrentPosition).getQuestionType().equals("2")){

				// Unlike the other types, a multi-choice page needs at least one selected letter
				// before moving in either direction, including back.
				if (multiSelectMap.get(mCurrentPosition) == null || multiSelectMap.get(mCurrentPosition).size() == 0) {
					Toast.makeText(mContext, "请选择选项", Toast.LENGTH_SHORT).show();
					return;
				}else {
					// Letters are joined with no separator, so the list ["A","C"] becomes the
					// answer "AC".
					StringBuilder multiStr = new StringBuilder();
					for (String select: multiSelectMap.get(mCurrentPosition)) {
						multiStr.append(select);
					}
					SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo(dataItems.get(mCurrentPosition).getQuestionId(),dataItems.get(mCurrentPosition).getQuestionType(),
							dataItems.get(mCurrentPosition).getQuestionName(),multiStr.toString());
					// Only the first entry with the same title is removed, and the loop stops
					// right after the removal.
					for (SaveQuestionInfo questioninfo : mContext.questionInfos) {
						if (questioninfo.getQuestionTitle().equals(saveQuestionInfo.getQuestionTitle())) {
							mContext.questionInfos.remove(questioninfo);
							break;
						}
					}
					mContext.questionInfos.add(saveQuestionInfo);
					mContext.setCurrentView(mPosition);
				}
			}
			else { //判断
				// True/false pages follow the same rules as single choice, using panduanSelect in
				// place of singleSelect.
				if (!map.containsKey(mCurrentPosition) && isNext){
					Toast.makeText(mContext, "请选择选项", Toast.LENGTH_SHORT).show();
					return;
				}

				for (int i = 0; i<mContext.questionInfos.size();i++){
					if (mContext.questionInfos.get(i).getQuestionTitle().equals(dataItems.get(mCurrentPosition).getQuestionName())){
						// A page revisited without a new tap keeps its saved answer.
						if ("".equals(panduanSelect)) {
							panduanSelect = mContext.questionInfos.get(i).getAnswer();
						}
						mContext.questionInfos.remove(mContext.questionInfos.get(i));
					}
				}
				mContext.questionInfos.add(new SaveQuestionInfo(dataItems.get(mCurrentPosition).getQuestionId(),dataItems.get(mCurrentPosition).getQuestionType(),
						dataItems.get(mCurrentPosition).getQuestionName(),panduanSelect));
				mContext.setCurrentView(mPosition);
				// Cleared after saving for the same reason as singleSelect.
				panduanSelect = "";
			}
			// This is reached only after the current answer was saved, because every failed check
			// returns earlier. The submit prompt therefore follows a successful save from the last
			// page.
			if (mPosition == dataItems.size()) {
				mContext.SumbitExam("交卷提醒", "是否确认提交考试", 2);
			}

		}



	}
}

/*
 * Shows a list of strings, lets the user pick one, and returns the picked index to the launching
 * activity. launch packs the list, the preselected index and a title into the Intent. initActivity
 * reads them back and turns each string into a bean, checked only at the preselected index, then
 * hands the beans to a RecyclerView adapter. Tapping a row makes it the only checked bean. On
 * back, a result carrying the new index is set only when it differs from the starting one, so the
 * caller gets RESULT_OK only on a change.
 */
package com.talmerex.arclive.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmerex.arclive.R;
import com.framework.core.TitleBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceActivity extends TitleBaseActivity {

  public static final String DATA = "DATA";
  public static final String REQUEST_CODE = "REQUEST_CODE";
  public static final String CHECKED_POSITION = "CHECKED_POSITION";
  public static final String TITLE = "TITLE";
  @BindView(R.id.recycler_view)
  RecyclerView mRecyclerView;

  @BindView(R.id.tv_top)
  TextView mTvTitle;

  SingleChoiceAdapter mAdapter;

  private ArrayList<String> mItemList;
  private int mCheckedPosition;

  private String mTitle;

  /**
   * request is the code the caller later matches in onActivityResult. If checkedPosition is
   * outside the list, no row starts checked.
   */
  public static void launch(Activity context, int request, ArrayList<String> list, int checkedPosition,
      String title) {
    Intent intent = new Intent(context, SingleChoiceActivity.class);
    intent.putStringArrayListExtra(DATA, list);
    intent.putExtra(REQUEST_CODE, request);
    intent.putExtra(CHECKED_POSITION, checkedPosition);
    intent.putExtra(TITLE, title);
    context.startActivityForResult(intent, request);
  }

  @Override
  public void initActivity(View convertView) {
    // initValues must run before init, because init reads mTitle and buildData reads mItemList.
    showContent();
    initValues();
    init();
  }

  private void initValues() {
    mItemList = getIntent().getStringArrayListExtra(DATA);
    // Falls back to 0, so the first item is preselected when the caller passes no position.
    mCheckedPosition = getIntent().getIntExtra(CHECKED_POSITION, 0);
    mTitle = getIntent().getStringExtra(TITLE);
  }

  private void init() {
    mTvTitle.setText(mTitle);
    mAdapter = new SingleChoiceAdapter();
    mRecyclerView.setAdapter(mAdapter);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mAdapter.setData(buildData());
  }

  /**
   * Example: the list A, B, C with mCheckedPosition 1 gives three beans, and only B is checked.
   */
  private List<SingleChoiceAdapter.SingleChoiceBean> buildData() {
    List<SingleChoiceAdapter.SingleChoiceBean> result = new ArrayList<>();
    for (int i = 0; i < mItemList.size(); i++) {
      SingleChoiceAdapter.SingleChoiceBean singleChoiceBean = new SingleChoiceAdapter.SingleChoiceBean();
      singleChoiceBean.setItem(mItemList.get(i));
      if (i == mCheckedPosition) {
        singleChoiceBean.setChecked(true);
      }
      result.add(singleChoiceBean);
    }
    return result;
  }

  @Override
  public int inflateContentView() {
    return R.layout.activity_single_choice;
  }

  @Override
  public void onBackPressed() {
    // Example: the screen starts at 0 and the user taps row 2, so the result is RESULT_OK with 2.
    // If the screen started out of range and nothing was tapped, getCheckedPosition gives -1,
    // which differs, so -1 is returned.
    if (mCheckedPosition != mAdapter.getCheckedPosition()) {
      Intent intent = new Intent();
      intent.putExtra(CHECKED_POSITION, mAdapter.getCheckedPosition());
      setResult(RESULT_OK, intent);
    }
    finish();
  }

  public static class SingleChoiceAdapter extends RecyclerView.Adapter {

    private List<SingleChoiceBean> mData = new ArrayList<>();

    /**
     * The list is kept by reference, so checkChange edits the caller's beans in place.
     */
    public void setData(List<SingleChoiceBean> data) {
      this.mData = data;
      notifyDataSetChanged();
    }

    /**
     * Returns the index of the first checked bean. It returns -1 when none is checked, for example
     * when the preselected index was outside the list.
     */
    public int getCheckedPosition() {
      for (int i = 0; i < mData.size(); i++) {
        if (mData.get(i).isChecked()) {
          return i;
        }
      }
      return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new SingleChoiceViewHolder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_choice, null));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      SingleChoiceViewHolder singleChoiceViewHolder = (SingleChoiceViewHolder) holder;
      SingleChoiceBean singleChoiceBean = mData.get(position);
      if (singleChoiceBean != null) {
        singleChoiceViewHolder.mCkItem.setChecked(singleChoiceBean.isChecked());
        singleChoiceViewHolder.mTvItm.setText(singleChoiceBean.getItem());
      }
      // A new listener is set on every bind, replacing the one from the row this holder showed
      // before. position is the index bound at that time.
      singleChoiceViewHolder.mLlMain.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          checkChange(position);
          // A full refresh is used because two rows change: the newly checked one and the one
          // checked before.
          notifyDataSetChanged();
        }
      });
    }

    /**
     * Keeps the single-choice rule: afterwards only the bean at checkedPosition is checked.
     * Example: checkChange(2) on three beans leaves false, false, true.
     */
    private void checkChange(int checkedPosition) {
      for (int i = 0; i < mData.size(); i++) {
        if (i == checkedPosition) {
          mData.get(i).setChecked(true);
        } else {
          mData.get(i).setChecked(false);
        }
      }
    }

    @Override
    public int getItemCount() {
      return mData.size();
    }

    /**
     * Holds one item's label, checkbox and clickable row. ButterKnife fills these fields in the
     * constructor.
     */
    class SingleChoiceViewHolder extends RecyclerView.ViewHolder {

      @BindView(R.id.tv_itm)
      TextView mTvItm;
      @BindView(R.id.ck_item)
      CheckBox mCkItem;
      @BindView(R.id.ll_main)
      LinearLayout mLlMain;

      public SingleChoiceViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
      }
    }

    /**
     * Pairs a label with its checked flag. checked starts false until buildData or checkChange
     * sets it.
     */
    public static class SingleChoiceBean {

      String item;
      boolean checked;

      public String getItem() {
        return item;
      }

      public void setItem(String item) {
        this.item = item;
      }

      public boolean isChecked() {
        return checked;
      }

      public void setChecked(boolean checked) {
        this.checked = checked;
      }
    }
  }
}

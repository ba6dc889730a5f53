/*
 * Shows the paged comments for one video in a pull-to-refresh list, with a header holding the
 * comment count and a star rating. `loadData` posts a page request. `onGetComment` uses `PageUtil`
 * to tell a first-page refresh from a load-more, then replaces or appends the adapter rows,
 * updates the header and posts "video_comment_loaded". The fragment registers on EventBus in
 * onViewCreated and unregisters in onDestroy. While registered, it reacts to "video_detail_load"
 * and "reload_comment". The adapter lets the signed-in user delete their own comments, then
 * reloads page 1 and broadcasts the deletion.
 */
package com.elralio.framework.ui.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elralio.framework.ImageLoaderUtil;
import com.elralio.framework.beans.Video;
import com.elralio.framework.beans.VideoCommentsResult;
import com.elralio.framework.beans.VideoCommentsResult.VideoComment;
import com.elralio.framework.common.BaseFragment;
import com.elralio.framework.common.Session;
import com.elralio.framework.core.adapter.KsfcBaseAdapter;
import com.elralio.framework.core.adapter.KsfcBaseAdapterHelper;
import com.elralio.framework.core.api.APICallback;
import com.elralio.framework.core.api.APIManager;
import com.elralio.framework.core.api.APIParams;
import com.elralio.framework.core.api.APIResponse;
import com.elralio.framework.core.api.KsfcBaseResult;
import com.elralio.framework.lib.dialog.IOSDialog;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshBase;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.elralio.framework.lib.widget.pulltorefresh.PullToRefreshListView;
import com.elralio.framework.utils.CommonUtils;
import com.elralio.framework.utils.PageUtil;
import com.elralio.framework.utils.RndLog;
import com.elralio.meizhuang.R;

import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

public class CommentFragment extends BaseFragment implements
		OnRefreshListener2<ListView> {

	private TextView tv_commentNum;
	private RatingBar star;
	private PullToRefreshListView lv_comment;
	private CommentAdapter mAdapter;
	private PageUtil pu = new PageUtil();
	private String mId;
	private VideoCommentsResult res;
	private int mTotal;
	private List<VideoComment> mRows;

	public CommentAdapter getCommentAdapter() {
		return mAdapter;
	}

	/**
	 * Call this before the view is created, since onViewCreated immediately requests page 1 with
	 * mId.
	 */
	public void setID(String id) {
		mId = id;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_video_comment;
	}

	@Override
	public void onApiCompleted() {

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		EventBus.getDefault().register(this);
		lv_comment = (PullToRefreshListView) findViewById(R.id.lv_comment);
		// BOTH enables pull-down, which reloads page 1, and pull-up, which requests the next page.
		lv_comment.setMode(Mode.BOTH);
		lv_comment.setOnRefreshListener(this);
		// The header is added before setAdapter, which older ListView versions require.
		initHeader();
		// The adapter starts with no data; replaceAll and addAll fill it later from responses.
		mAdapter = new CommentAdapter(null);
		lv_comment.setAdapter(mAdapter);
		loadData(1);
	}

	private void initHeader() {
		View head = View.inflate(getContext(), R.layout.head_comment, null);
		star = (RatingBar) head.findViewById(R.id.star);
		tv_commentNum = (TextView) head.findViewById(R.id.tv_comment_num);
		lv_comment.getRefreshableView().addHeaderView(head);
	}

	@Override
	public void onClick(View v) {

	}

	private void loadData(int page) {
		APIParams params = new APIParams();
		params.put("token", getToken());
		params.put("videoId", mId);
		// Pages hold 15 comments and are numbered from 1, which is the page the refresh paths
		// request.
		params.put("pageSize", 15);
		params.put("pageNo", page);
		APIManager.getInstance().doPost("http://app.host.example/open/comment/getCommentListAll", params, this);
	}

	@APICallback(bean = VideoCommentsResult.class, url = "http://app.host.example/open/comment/getCommentListAll")
	public void onGetComment(APIResponse resp, boolean isSuccess) {
		// The refresh indicator is stopped first, whatever the outcome.
		lv_comment.onRefreshComplete();
		// pu is updated from this response before isRefresh is queried below and before the next
		// getCurrentPage call for load-more.
		pu.onResponse(resp);
		res = (VideoCommentsResult) resp.getData();
		if (!isSuccess) {
			// Code 1002 means no data. On a refresh the header and list are cleared and
			// "video_comment_loaded" is still posted; on a load-more only a toast is shown. Any
			// other failure shows the server message.
			if (resp.getCode() == 1002 && pu.isRefresh(resp)) {
				// 刷新 没有数据
				tv_commentNum.setText("(0份评价)");
				star.setProgress(0);
				mAdapter.clear();
				EventBus.getDefault().post("", "video_comment_loaded");
			} else if(resp.getCode() == 1002){
				showToast("没有更多数据");
			}else{
				resp.showErrorMsg();
			}
		} else {
			mRows = res.getDatas().getRows();
			if (pu.isRefresh(resp)) {
				// is Refresh 有数据
				mTotal = res.getDatas().getTotal();
				tv_commentNum.setText("(" + mTotal + "份评价)");
				if (res.getDatas().getRows().size() > 0) {
					star.setProgress(res.getDatas().getRows().get(0)
							.getCommentStar());
				} else {
					star.setProgress(0);
				}
				// The star value is set again here, so its final value comes from this branch:
				// when hasData is false the header shows 0 and the list is cleared.
				if (pu.hasData(res.getDatas())) {
					star.setProgress(res.getDatas().getRows().get(0)
							.getCommentStar());
					mAdapter.replaceAll(res.getDatas().getRows());
				} else {
					star.setProgress(0);
					mAdapter.clear();
				}
			} else {
				// On load-more, new rows are appended, and the header star is overwritten with the
				// first new row's commentStar.
				if (pu.hasData(res.getDatas())) {
					star.setProgress(res.getDatas().getRows().get(0)
							.getCommentStar());
					mAdapter.addAll(res.getDatas().getRows());
				} else {
					star.setProgress(0);
					showToast("没有更多数据");
				}
			}

			// Posted after every successful response, whether it was a refresh or a load-more.
			EventBus.getDefault().post("", "video_comment_loaded");
		}

	}

	@Subcriber(tag = "video_detail_load")
	private void onDetailLoaded(Video video) {
		// Lets the video's own star value replace whatever the header currently shows.
		star.setProgress(video.getStar());
	}

	@Subcriber(tag = "reload_comment")
	private void onCommentNeedLoad(String empty) {
		loadData(1);
	}

	/**
	 * Inner adapter, so it can call the fragment's loadData, dialogs and header views directly.
	 */
	class CommentAdapter extends KsfcBaseAdapter<VideoComment> {
		/**
		 * Increased by each bound item's star every time convert runs, so rebinding the same row
		 * while scrolling adds it again.
		 */
		private int totalStar = 0;

		public CommentAdapter(List<VideoComment> data) {
			super(getActivity(), R.layout.item_comment, data);
		}

		@Override
		protected void convert(KsfcBaseAdapterHelper helper,
				final VideoComment item) {
			helper.setText(R.id.tv_name, item.getNickName());
			helper.setText(R.id.tv_content, item.getContent());
			RatingBar star = helper.getView(R.id.star);
			TextView tv_del = helper.getView(R.id.tv_del);

			star.setProgress(item.getStar());

			// The delete control appears only when a user id is present and equals the comment's
			// author. INVISIBLE keeps its space so rows stay aligned.
			if (!TextUtils.isEmpty(Session.getInstance().getUserId())
					&& Session.getInstance().getUserId().equals(item.getUserId())) {
				tv_del.setVisibility(View.VISIBLE);
			} else {
				tv_del.setVisibility(View.INVISIBLE);
			}
			totalStar += item.getStar();

			helper.setText(R.id.tv_time,
					CommonUtils.getFormatTime(item.getCreateDate()));
			ImageView iv_avatar = helper.getView(R.id.iv_avatar);
			// photoUrl is a path appended directly to the host.
			ImageLoaderUtil.getInstance().displayImage(
					"http://app.host.example" + item.getPhotoUrl(), iv_avatar,
					ImageLoaderUtil.headOption);

			// The listener is set on every bind because row views are reused; it captures this
			// row's final item.
			tv_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDelDialog(item.getId());
				}
			});

		}

		/**
		 * The delete request is sent only after the positive button is tapped; the negative button
		 * has no listener and just closes the dialog.
		 */
		private void showDelDialog(final String id) {
			IOSDialog.Builder ib = new IOSDialog.Builder(getActivity());
			ib.setMessage("确定要删除？")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							RndLog.d("Video", "del comment ID:" + id);
							delComment(id);
						}
					});
			ib.create().show();
		}

		private void delComment(String id) {
			APIParams params = new APIParams();
			params.put("id", id);
			// The adapter itself is the callback target, so onDel below receives the response.
			APIManager.getInstance().doPost("http://app.host.example/notOpen/comment/deleteComment", params, this);
			showProgressDialog("正在删除");
		}

		@APICallback(bean = KsfcBaseResult.class, url = "http://app.host.example/notOpen/comment/deleteComment")
		public void onDel(APIResponse resp, boolean isSuccess) {
			// Closes the "正在删除" progress dialog shown in delComment.
			disMissDialog();
			if (isSuccess) {
				// Page 1 is reloaded from the server in addition to the local row removal below.
				loadData(1);
				EventBus.getDefault().post("", "video_comment_delete");
				// The deleted id is read back from the original request parameters.
				final String id = (String) resp.getRequest().getParams()
						.get("id");
				List<VideoComment> dataList = getDataList();
				// Shows the total minus one, floored at 0, without changing mTotal: with mTotal 7
				// the header reads "(6份评价)".
				if(mTotal>0) {
					tv_commentNum.setText("("+(mTotal-1)+"份评价)");
				}else{
					tv_commentNum.setText("(0份评价)");
				}
				if (dataList == null) {
					return;
				}
				// Removes through the iterator so the list can be edited while walking it. Only
				// the first row with a matching id is removed before the loop stops.
				for (Iterator<VideoComment> iterator = dataList.iterator(); iterator
						.hasNext();) {
					VideoComment next = iterator.next();
					if (next.getId().equals(id)) {
						iterator.remove();
						EventBus.getDefault().post(next.getId(), "refreshData");
						this.notifyDataSetChanged();
						break;
					}
				}

			}
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadData(1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the page after the last one PageUtil recorded, e.g. page 3 after page 2 was
		// loaded.
		loadData(pu.getCurrentPage() + 1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}

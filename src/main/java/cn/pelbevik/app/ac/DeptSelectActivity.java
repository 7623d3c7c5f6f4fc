/*
 * Lets the user pick a department from a drill-down list and returns it to the caller as the
 * "selDeptInfo" extra with RESULT_OK. On start, a background task works out the root department id
 * from the user's job record and the intent extras. It then loads every department under that
 * root, marks which ones have children, and shows the root's direct children. Tapping a parent row
 * calls loadAdapter, which pushes the current id onto the deptIds stack and shows that parent's
 * children. Back pops the stack and close empties it. curDeptId is shared by the task, the list
 * handlers and the "all" button.
 */
package cn.pelbevik.app.ac;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.adapter.DeptListAdapter;
import cn.pelbevik.app.core.CommonMethod;
import cn.pelbevik.app.dao.ModeQueryList;
import cn.pelbevik.app.dao.ModelQuery;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.CompanyInfo;
import cn.pelbevik.app.model.info.DeptInfo;
import cn.pelbevik.app.model.info.JobInfo;
import cn.pelbevik.app.model.info.UserInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DeptSelectActivity extends BaseActivity {

	private TextView mTitle;
	private TextView mNoneTipTv = null;
	private ListView mDeptListView = null;
	private DeptListAdapter mDeptAdapter = null;
	private List<DeptInfo> mAllDeptInfos = null;
	/**
	 * Root of the list shown now; null means nothing can be loaded, and the empty string matches
	 * every parentId in the prefix query.
	 */
	private String curDeptId = "";

	private TextView mTextAll;
	/**
	 * 1 makes the background task read the job's authorize value instead of its address-book
	 * value.
	 */
	private int mSelectType = 0;
	
	/**
	 * Nonzero keeps the curDeptId passed in the intent instead of deriving it from the job record.
	 */
	private int mFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deptsel);
		Intent intent = this.getIntent();
		if (intent != null) {
			curDeptId = intent.getStringExtra("curDeptId");
		}
		// Normalised so a missing extra means the empty-string root rather than null.
		if(curDeptId == null){
			curDeptId = "";
		}
		mSelectType = intent.getIntExtra("selectType", 0);
		
		mFlag = intent.getIntExtra("flag", 0);
		
		findViewFromXml();
	}

	@Override
	protected void onDestroy() {
		if (mAllDeptInfos != null) {
			mAllDeptInfos.clear();
			mAllDeptInfos = null;
		}
		super.onDestroy();
	}

	private void findViewFromXml() {
		ImageButton backBtn = (ImageButton) this.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(mOnClickListener);
		
		TextView tvClose = (TextView) this.findViewById(R.id.tv_close);
		tvClose.setOnClickListener(mOnClickListener);
		
		mTextAll = (TextView) this.findViewById(R.id.text_all);
		mTextAll.setOnClickListener(mOnClickListener);
		
		mTitle = (TextView) this.findViewById(R.id.tv_deptName);
		mNoneTipTv = (TextView) this.findViewById(R.id.tv_noneTip);
		mDeptListView = (ListView) this.findViewById(R.id.list_dept);
		mDeptListView.setOnItemClickListener(mDeptItemClickListener);
		// Reset before the load starts so the back button finishes the screen until the user
		// drills down.
		deptIds = new ArrayList<String>();
		GetDepartAsyncTask mAsyncTask = new GetDepartAsyncTask();
		mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_back:
				// deptIds acts as a stack of ancestors: an empty stack means we are at the
				// starting root, so back leaves the screen.
				if (deptIds.size() == 0) {
					finish();
				} else {
					loadAdapter(deptIds.get(deptIds.size() - 1), 0);
				}
				
				break;
				
			case R.id.tv_close:
				if (deptIds.size() > 0) {
					int size = deptIds.size() - 1;
					// Each pass removes one entry, so after the loop the stack is always empty and
					// the branch below finishes the screen.
					for (int i = size; i >= 0; i--) {
						closeAdapter(deptIds.get(i));
					}
				}
				if (deptIds.size() == 0) {
					finish();
				} else {
					loadAdapter(deptIds.get(deptIds.size() - 1), 0);
				}
				break;
				
			case R.id.text_all:
				Intent data = new Intent();
				// With an empty root there is no single department to return, so the result
				// carries no extra.
				if(!TextUtils.isEmpty(curDeptId)){
					ModeQueryList modeQueryList = ModelQuery.findList(
							new DeptInfo(), "id = '" + curDeptId.replace("'", "''")
									+ "'", null);
					if (modeQueryList != null) {
						DeptInfo mDeptInfo = (DeptInfo) modeQueryList.getFirstModel();
						modeQueryList.close();
						data.putExtra("selDeptInfo", mDeptInfo);
					}
				}
				DeptSelectActivity.this.setResult(Activity.RESULT_OK, data);
				finish();
				break;
			}
		}
	};
	
	/**
	 * Ancestor ids pushed by loadAdapter on drill-down and popped on back, e.g. root "" then tap
	 * "A" gives [""] with curDeptId "A".
	 */
	private List<String> deptIds = new ArrayList<String>();
	
	private void closeAdapter(String deptId){
		// List.remove(Object) drops the first matching id, not necessarily the last one pushed.
		deptIds.remove(deptId);
		mDeptAdapter.notifyDataSetChanged();
	}

	private void loadAdapter(String deptId, int flag) {
		// flag 1 means drill down, so the current root is pushed; any other value means going
		// back, so the target id is popped instead.
		if(flag == 1){
			deptIds.add(curDeptId);
		}else{
			deptIds.remove(deptId);
		}
		curDeptId = deptId;
		// Reloads the whole subtree under the new root so hasChild can be computed, then shows
		// only its direct children.
		List<DeptInfo> deptInfos = getDeptInfos(curDeptId);
		setChildFlag(deptInfos);
		List<DeptInfo> mChildInfos = getFirstChild(curDeptId, deptInfos);
		mDeptAdapter = new DeptListAdapter(DeptSelectActivity.this,
				mChildInfos, mBack);
		mDeptListView.setAdapter(mDeptAdapter);
		DeptInfo mDeptInfo = CommonMethod.getDeptInfoById(curDeptId);
		// No department row for the root, for example the empty-string root, falls back to the
		// company name as the title.
		if (mDeptInfo != null) {
			mTitle.setText(mDeptInfo.getName());
		} else {
			CompanyInfo mCompanyInfo = CommonMethod
					.getCompanyInfo(DeptSelectActivity.this);
			mTitle.setText(mCompanyInfo.getName());
		}
	}

	private DeptListAdapter.DeptCallBack mBack = new DeptListAdapter.DeptCallBack() {
		@Override
		public void onSelect(int position) {
			if (mDeptAdapter != null) {
				DeptInfo mDeptInfo = (DeptInfo) mDeptAdapter.getItem(position);
				if (mDeptInfo != null) {
					Intent data = new Intent();
					data.putExtra("selDeptInfo", mDeptInfo);
					DeptSelectActivity.this.setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		}
	};

	private AdapterView.OnItemClickListener mDeptItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// The row id, not pos, is used as the adapter index.
			int position = (int) id;
			DeptInfo curDeptInfo = (DeptInfo) mDeptAdapter.getItem(position);
			// Parents drill down one level; leaves are returned to the caller at once.
			if (curDeptInfo.isHasChild()) {
				loadAdapter(curDeptInfo.getId(), 1);
			} else {
				Intent data = new Intent();
				data.putExtra("selDeptInfo", curDeptInfo);
				DeptSelectActivity.this.setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	};

	public void openDept(DeptInfo parentInfo) {
		if (mAllDeptInfos == null || parentInfo == null) {
			return;
		}
		// Children are inserted right after the parent row and come from mAllDeptInfos, the
		// subtree loaded at startup, not the current root.
		int index = mDeptAdapter.getmDeptInfos().indexOf(parentInfo);
		mDeptAdapter.setnCurItem(index);
		List<DeptInfo> mChildInfos = getFirstChild(parentInfo.getId(),
				mAllDeptInfos);
		if (mChildInfos != null && mChildInfos.size() > 0) {
			mDeptAdapter.addItems(index + 1, mChildInfos);
		}
		parentInfo.setOpen(true);
	}

	public void closeDept(DeptInfo parentInfo) {
		if (mDeptAdapter == null || parentInfo == null)
			return;

		String parentId = parentInfo.getId();
		List<DeptInfo> mLoadDeptInfos = mDeptAdapter.getmDeptInfos();
		List<DeptInfo> childLists = new ArrayList<DeptInfo>();
		// Prefix match: closing parent "01" removes rows whose parentId is "01", "0102" or "011",
		// so deeper rows opened beneath it go too.
		for (DeptInfo deptInfo : mLoadDeptInfos) {
			if (deptInfo.getParentId().startsWith(parentId)) {
				childLists.add(deptInfo);
			}
		}
		mDeptAdapter.removeItems(childLists);
		parentInfo.setOpen(false);
		// The index is looked up again after removal because rows before the parent may have
		// shifted.
		int index = mDeptAdapter.getmDeptInfos().indexOf(parentInfo);
		mDeptAdapter.setnCurItem(index);
	}

	class GetDepartAsyncTask extends
			AsyncTask<Void, Void, List<DeptInfo>> {

		@Override
		protected List<DeptInfo> doInBackground(Void... params) {
			BindResultInfo bind = BindResultInfo
					.getInstance(DeptSelectActivity.this);
			JobInfo info = CommonMethod.getJobInfoByUserId(bind.getUserId());
			// Without a job record the root becomes null and the screen shows the empty tip.
			if (info == null) {
				curDeptId = null;
			} else {
				int tag = info.getAddrBook();
				if(mSelectType == 1){
					tag = info.getAuthorize();
				}
				if(mFlag == 0){
					// Only the values 2, 3 and 4 change the root; any other value is treated like
					// 4.
					if (tag == 4) {
						curDeptId = null;
					} else if (tag == 3) {
						curDeptId = "";
					} else if (tag == 2) {
						UserInfo user = CommonMethod.getUserInfoById(bind.getUserId());
						// If the user is not found, curDeptId keeps the value it had from the
						// intent.
						if(user != null){
							curDeptId = user.getDeptId();
						}
					} else {
						curDeptId = null;
					}
				}
			}

			List<DeptInfo> mDeptInfos = getDeptInfos(curDeptId);
			if (mDeptInfos != null
					&& mDeptInfos.size() > 0) {
				setChildFlag(mDeptInfos);
			}
			return mDeptInfos;
		}

		@Override
		protected void onPostExecute(List<DeptInfo> result) {
			// Null, when the root is null or the query fails, and an empty list are handled alike:
			// the none tip shows and the "all" button hides.
			if (result != null && result.size() > 0) {
				mNoneTipTv.setVisibility(View.GONE);
				List<DeptInfo> mDeptInfos = getFirstChild(
						DeptSelectActivity.this.curDeptId, result);
				mDeptAdapter = new DeptListAdapter(DeptSelectActivity.this,
						mDeptInfos, mBack);
				mDeptListView.setAdapter(mDeptAdapter);
			} else {
				mDeptAdapter = null;
				mDeptListView.setAdapter(mDeptAdapter);
				mNoneTipTv.setVisibility(View.VISIBLE);
				mTextAll.setVisibility(View.GONE);
			}
			DeptInfo mDeptInfo = CommonMethod
					.getDeptInfoById(DeptSelectActivity.this.curDeptId);
			if (mDeptInfo != null) {
				mTitle.setText(mDeptInfo.getName());
			} else {
				CompanyInfo mCompanyInfo = CommonMethod
						.getCompanyInfo(DeptSelectActivity.this);
				mTitle.setText(mCompanyInfo.getName());
			}
			
			if (DeptSelectActivity.this.mAllDeptInfos != null) {
				DeptSelectActivity.this.mAllDeptInfos.clear();
				DeptSelectActivity.this.mAllDeptInfos = null;
			}
			// Kept for openDept, which reads children of any loaded department from this list.
			DeptSelectActivity.this.mAllDeptInfos = result;
			super.onPostExecute(result);
		}
	}

	/**
	 * Quadratic scan that only ever sets hasChild to true; a department whose children lie outside
	 * the list keeps its existing flag.
	 */
	private void setChildFlag(List<DeptInfo> mDeptInfos) {
		if (mDeptInfos != null) {
			int count = mDeptInfos.size();
			String id;
			DeptInfo deptInfo;
			for (int i = 0; i < count; i++) {
				deptInfo = mDeptInfos.get(i);
				id = deptInfo.getId();
				for (int j = 0; j < count; j++) {
					if (mDeptInfos.get(j).getParentId().equals(id)) {
						deptInfo.setHasChild(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns null, not an empty list, when parentId is null or the input is empty; each child
	 * returned also has its open state reset.
	 */
	private List<DeptInfo> getFirstChild(String parentId,
			List<DeptInfo> mDeptInfos) {
		List<DeptInfo> mChildInfos = null;
		if (parentId != null && mDeptInfos != null && mDeptInfos.size() > 0) {
			mChildInfos = new ArrayList<DeptInfo>();
			String localParentId;
			for (DeptInfo deptInfo : mDeptInfos) {
				localParentId = deptInfo.getParentId();
				if (localParentId != null && localParentId.equals(parentId)) {
					deptInfo.setOpen(false);
					mChildInfos.add(deptInfo);
				}
			}
		}
		return mChildInfos;
	}

	/**
	 * Loads every department whose parentId starts with parentId, ordered by _order, so "" returns
	 * all departments and "A" returns those under "A", "AB" and so on.
	 */
	public static List<DeptInfo> getDeptInfos(String parentId) {
		if (parentId == null) {
			return null;
		}
		List<DeptInfo> mDeptInfos = null;
		// escape single quotes so the id cannot break out of the SQL literal
		String where = "parentId like '" + parentId.replace("'", "''")
				+ "%'";
		String orderBy = "_order asc";
		ModeQueryList modeQueryList = ModelQuery.findList(new DeptInfo(),
				where, orderBy);
		// A null query result gives null, while a query with no rows gives an empty list.
		if (modeQueryList != null) {
			mDeptInfos = new ArrayList<DeptInfo>();
			for (int i = 0; i < modeQueryList.getCount(); i++) {
				mDeptInfos.add((DeptInfo) modeQueryList.getModel(i));
			}
			modeQueryList.close();
		}
		return mDeptInfos;
	}
}

/*
 * Shows userinfo rows fetched by SQL through ModelQuery and opens a detail or search screen on
 * tap. refreshDeptInfo and setDeptInfo set mDeptId (and mUserId) and then call loadData. loadData
 * cancels any running GetDepartAsyncTask and starts a new one. The task builds the query in the
 * background and, back on the UI thread, hands the resulting ModeQueryList to an AddressAdapter.
 * models holds the list behind the current adapter and is closed when it is replaced or on
 * release, so release should run when the view goes away.
 */
package cn.pelbevik.app.views;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.ac.R;
import cn.pelbevik.app.ac.SearchUserActivity;
import cn.pelbevik.app.ac.UserInfoActivity;
import cn.pelbevik.app.adapter.AddressAdapter;
import cn.pelbevik.app.core.CommonMethod;
import cn.pelbevik.app.dao.ModeQueryList;
import cn.pelbevik.app.dao.ModelQuery;
import cn.pelbevik.app.model.info.BindResultInfo;
import cn.pelbevik.app.model.info.JobInfo;
import cn.pelbevik.app.model.info.UserInfo;

public class MainAddressView implements View.OnClickListener,AdapterView.OnItemClickListener{

	private View mView = null;
	private Context mContext = null;
	private ListView mListView = null;	
	private ModeQueryList models = null;	
	private GetDepartAsyncTask mAsyncTask;
	/**
	 * Set by release; a task finishing afterwards closes its result instead of showing it.
	 */
	private boolean isDestroy = false;
	private TextView mTextMsg;
	/**
	 * null means the query is skipped and the no-permission text shows; an empty string matches
	 * every deptId in the LIKE prefix query.
	 */
	private String mDeptId = "";
	/**
	 * When positive, the query fetches only this user's row and mDeptId is not used in it.
	 */
	private int mUserId = 0;
	
	public MainAddressView(Context ac){
		this.mContext = ac;
		mView = LayoutInflater.from(mContext).inflate(R.layout.view_address_main, null);
		mListView = (ListView)mView.findViewById(R.id.address_list);
		mListView.setOnItemClickListener(this);
		final ImageView mSearchBtn = (ImageView)mView.findViewById(R.id.btn_search);
		mSearchBtn.setOnClickListener(this);
		final TextView mSearchTv = (TextView)mView.findViewById(R.id.tv_search);
		mSearchTv.setOnClickListener(this);
		mTextMsg = (TextView)mView.findViewById(R.id.text_msg);
		loadData();
	}
	
	/**
	 * Cancelling first keeps only the latest request's result on screen; the cancelled task's list
	 * is closed in onCancelled.
	 */
	private void loadData(){		
		if(mAsyncTask!=null){
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}
		mAsyncTask = new GetDepartAsyncTask();
		mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public View getView(){
		return this.mView;
	}

	public void release(){
		this.isDestroy = true;
		if(mAsyncTask!=null){
			mAsyncTask.cancel(true);
		}
		if(models!=null){
			models.close();
			models = null;
		}
	}	
	
	private class GetDepartAsyncTask extends AsyncTask<Void, Void, ModeQueryList>{
		@Override
		protected void onPreExecute() {			
			super.onPreExecute();			
			mTextMsg.setVisibility(View.VISIBLE);
			mTextMsg.setText("数据加载中，请稍后...");
		}
		
		@Override
		protected ModeQueryList doInBackground(Void... params) {
			ModeQueryList ret = null;			
			if(mDeptId == null){				
				return null;
			}else{
				ret = getDeptAndUsers();
			}			
			return ret;
		}
		
		@Override
		protected void onPostExecute(ModeQueryList result) {
			if(isDestroy || isCancelled()){	
				if(result != null){
					result.close();
					result = null;
				}
				mTextMsg.setVisibility(View.GONE);
			}else{	
				// A null or empty result clears the adapter and picks the message by whether
				// mDeptId was null.
				if(result != null && result.getCount()>0){
					AddressAdapter adapter = new AddressAdapter(mContext, result);
					mListView.setAdapter(adapter);					
					mTextMsg.setVisibility(View.GONE);	
				}else{
					mListView.setAdapter(null);					
					if(mDeptId != null){
						mTextMsg.setText("没有员工或没有权限");	
					}else{
						mTextMsg.setText("没有查看权限");
					}
				}
				// The old list is closed only after the list view has switched adapters, so the
				// visible adapter never reads a closed list.
				if(models!=null){
					models.close();
					models = null;
				}		
				models = result;
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled(ModeQueryList result) {
			// A cancelled task gets no onPostExecute: its result is closed here.
			if (result != null) {
				result.close();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_search:
		case R.id.tv_search:
			final Intent intent = new Intent(mContext, SearchUserActivity.class);
			mContext.startActivity(intent);
			break;
		}		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final Intent intent = new Intent(mContext, UserInfoActivity.class);
		// The adapter-supplied row id is cast to int and used as the index into models.
		intent.putExtra("userInfo", models.getModel((int)id));
		mContext.startActivity(intent);
	}
	
	private ModeQueryList getDeptAndUsers(){
		String strSql;
		// Example: mDeptId "12" gives deptId like '12%', matching "12" and "120", sorted by deptId
		// and then by id.
		if(mUserId>0){
			strSql = "select * from userinfo where id="+ mUserId;
		}else{
			// escape quotes so the department id cannot break out of the literal
			String deptId = (mDeptId == null) ? null : mDeptId.replace("'", "''");
			strSql = "select * from userinfo where deptId like '"+deptId+"%' order by deptId asc,id asc";
		}
		return ModelQuery.findList(strSql, UserInfo.class);	
	}
	
	//刷新通讯录
	public int refreshDeptInfo(){
		// Returns the addrBook value, or 0 when the bound user has no job info.
		int permit = 0;
		final BindResultInfo bind= BindResultInfo.getInstance(mContext);
		final JobInfo info = CommonMethod.getJobInfoByUserId(bind.getUserId());
		// Reset on every call so single-user mode from an earlier refresh does not carry over.
		mUserId = 0;
		if(info==null){
			mDeptId = null;
		}else{
			permit = info.getAddrBook();
			// Value 4 or missing job info sets mDeptId to null, so the query is skipped; 3 sets ""
			// to match all deptIds; 2 uses the user's own deptId as the prefix; any other value
			// leaves mDeptId unchanged.
			if(info.getAddrBook() == 4){
				mDeptId = null;				
			}else if(info.getAddrBook() == 1){
				//只可查看自己信息，进入单人详情
				mDeptId = "";
				mUserId = bind.getUserId();
			}else if(info.getAddrBook() == 3){
				mDeptId = "";
			}else if(info.getAddrBook() == 2){				
				UserInfo user = CommonMethod.getUserInfoById(bind.getUserId());
				// If no user is found, mDeptId keeps its previous value.
				if(user != null){
					mDeptId = (user==null)?"":user.getDeptId();
				}				
			}
		}	
		loadData();
		return permit;
	}
	
	/**
	 * A null deptId makes the task skip the query; an empty one lists every row.
	 */
	public void setDeptInfo(String deptId){		
		this.mDeptId = deptId;
		loadData();		
	}
}

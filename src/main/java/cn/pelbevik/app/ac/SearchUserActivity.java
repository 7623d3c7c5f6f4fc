/*
 * Searches the local user table by name or phone as the user types. onCreate loads every user once
 * into mAllUsers, ordered by deptId and then id. Each text change runs search, which filters that
 * list in memory and replaces the adapter. Tapping a result opens UserInfoActivity with the chosen
 * UserInfo.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelbevik.app.adapter.AddressAdapter;
import cn.pelbevik.app.dao.ModeQueryList;
import cn.pelbevik.app.dao.ModelQuery;
import cn.pelbevik.app.model.info.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录搜索:按姓名或电话在本地数据库中查找
 */
public class SearchUserActivity extends BaseActivity {

	/**
	 * Loaded once in onCreate, so later database changes are not seen until the screen is opened
	 * again.
	 */
	private List<UserInfo> mAllUsers = new ArrayList<UserInfo>();
	private AddressAdapter mAdapter;
	private ListView mListView;
	private TextView mTextMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchuser);
		ImageButton back = (ImageButton) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTextMsg = (TextView) findViewById(R.id.text_msg);
		mListView = (ListView) findViewById(R.id.list_search);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent(SearchUserActivity.this, UserInfoActivity.class);
				// mAdapter is the one most recently built by search, so pos indexes the list
				// currently shown.
				intent.putExtra("userInfo", mAdapter.getItem(pos));
				startActivity(intent);
			}
		});
		ModeQueryList list = ModelQuery.findList("select * from userinfo order by deptId asc,id asc", UserInfo.class);
		if (list != null) {
			for (int i = 0; i < list.getCount(); i++) {
				mAllUsers.add((UserInfo) list.getModel(i));
			}
			// The query result is closed once every model has been copied into mAllUsers.
			list.close();
		}
		EditText edit = (EditText) findViewById(R.id.edit_search);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
	}

	private void search(String key) {
		List<UserInfo> result = new ArrayList<UserInfo>();
		// An empty key matches nothing, so clearing the field empties the list instead of showing
		// everyone.
		if (key.length() > 0) {
			for (UserInfo info : mAllUsers) {
				// contains does case-sensitive substring matching; for example, the key "138"
				// matches any phone with those digits anywhere in it.
				if ((info.getName() != null && info.getName().contains(key))
						|| (info.getPhone() != null && info.getPhone().contains(key))) {
					result.add(info);
				}
			}
		}
		mAdapter = new AddressAdapter(this, result);
		mListView.setAdapter(mAdapter);
		// The no-result message shows only when the key is non-empty and nothing matched.
		mTextMsg.setVisibility(key.length() > 0 && result.isEmpty() ? View.VISIBLE : View.GONE);
	}
}

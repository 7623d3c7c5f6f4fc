/*
 * Shows the strings passed in "menu" as a single-choice list with the "selected" index checked. It
 * returns the tapped index as "pos", using the caller-supplied "code" as the result code. A
 * missing menu gives an empty list.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 选项菜单:extra "menu" 选项, "selected" 当前项, "code" 结果码;选中后以结果码返回 "pos"
 */
public class MenuDialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_dialog);
		Intent intent = getIntent();
		ArrayList<CharSequence> menu = intent.getCharSequenceArrayListExtra("menu");
		// The caller chooses the result code, which defaults to 0, so it can tell which menu
		// produced the result.
		final int code = intent.getIntExtra("code", 0);
		if (menu == null) {
			menu = new ArrayList<CharSequence>();
		}
		ListView list = (ListView) findViewById(R.id.lv_menu);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_single_choice, menu));
		// Without a "selected" extra, the first row is checked.
		list.setItemChecked(intent.getIntExtra("selected", 0), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("pos", position);
				setResult(code, data);
				finish();
			}
		});
	}
}

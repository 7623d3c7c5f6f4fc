/*
 * Runs a welcome pager with one dot per page, plus login and register buttons. A PlayThread waits
 * about three seconds and then moves the pager ahead one page; the page change updates the dots in
 * refreshDotLayout, which starts a fresh PlayThread, so pages keep turning on their own and a
 * manual swipe restarts the wait. Starting a new timer tells the previous one to stop, and
 * onDestroy stops the last one.
 */
package cn.pelbevik.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelbevik.app.adapter.MainViewPageAdapter;
import cn.pelbevik.app.utils.MyUtils;

/**
 * 引导页
 */
public class WelComeActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewPager = null;
    private LinearLayout dotLayout = null;
    private MainViewPageAdapter mAdapter = null;
    private PlayThread mPlayThread = null;
    /**
     * Index of the dot currently drawn dark, so it can be set back to gray on the next page
     * change.
     */
    private int oldPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_well_come);
        steupView();
    }

    private void steupView() {
        Button btnLogin = (Button) findViewById(R.id.btn_login);
        Button btnReg = (Button) findViewById(R.id.btn_register);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_show);
        dotLayout = (LinearLayout) findViewById(R.id.layout_dot);

        btnLogin.setOnClickListener(this);
        btnReg.setOnClickListener(this);
        mAdapter = new MainViewPageAdapter(this);
        mViewPager.setAdapter(mAdapter);
        // Dots are 8 dp square with an 8 dp right margin, converted to pixels for the screen's
        // density.
        int size = MyUtils.dip2px(this, 8);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(size, size);
        mLayoutParams.setMargins(0, 0, size, 0);
        for (int i = 0; i < mAdapter.getCount(); i++) {
            ImageView mImageView = new ImageView(this);
            mImageView.setBackgroundResource(R.drawable.circle_graybg);
            dotLayout.addView(mImageView, mLayoutParams);
        }
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                refreshDotLayout(position);
            }
        });
        // Marks the first page's dot; this requires the adapter to have at least one page.
        dotLayout.getChildAt(0).setBackgroundResource(R.drawable.circle_darkbg);
        startPlayThread();
    }

    // 显示点
    private void refreshDotLayout(int position) {
        dotLayout.getChildAt(oldPosition).setBackgroundResource(
                R.drawable.circle_graybg);
        dotLayout.getChildAt(position).setBackgroundResource(
                R.drawable.circle_darkbg);
        oldPosition = position;
        startPlayThread();
    }

    //翻页
    private void showNextImage() {
        // Called from the play thread, so the pager change is posted to the UI thread.
        runOnUiThread(new Runnable() {   
            @Override
            public void run() {
               // With zero or one page there is nothing to turn to, and the thread that called
               // this has already ended.
               if (mAdapter != null && mAdapter.getCount() > 1) {
                   int nCurItem = mViewPager.getCurrentItem();
                   nCurItem++;
                   mViewPager.setCurrentItem(nCurItem);
               }
            }
        });
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {// 登录
            startActivity(new Intent(this, LoginActivity.class));
        } else if (id == R.id.btn_register) {// 注册
            Intent intent1 = new Intent(this, IndefityActivity.class);
            intent1.putExtra("type", 0);
            startActivity(intent1);
        }

    }

    // 启动
    protected void startPlayThread() {
        // The old thread is told to leave its loop at its next check before the new one replaces
        // it in mPlayThread.
        if (mPlayThread != null) {
            mPlayThread.setbPause(true);
        }
        mPlayThread = new PlayThread();
        mPlayThread.start();
    }

    // 停止
    protected void stopPlayThread() {
        if (mPlayThread != null) {
            mPlayThread.setbPause(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses the running thread so it leaves its loop at its next check instead of turning
        // pages on a destroyed screen.
        stopPlayThread();
    }

    // 等待线程
    class PlayThread extends Thread {
        /**
         * Read by run on each pass; once set, the loop ends at its next check.
         */
        private boolean bPause = false;
        private int timer = 0;

        public boolean isbPause() {
            return bPause;
        }

        public void setbPause(boolean bPause) {
            this.bPause = bPause;
            // Also resets the count, so a paused thread's progress is not carried over.
            timer = 0;
        }

        @Override
        public void run() {
            while (!bPause) {
                // Sleeps 1 s three times (timer 0→1→2→3), then on the fourth check turns one page
                // and ends, for a wait of about 3 s.
                if (timer >= 3) {
                    showNextImage();
                    break;
                }
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timer++;
            }
            super.run();
        }
    }
}

/*
 * Walks the user through a two-page ViewFlipper by horizontal swipes and then hands off to
 * DataStoreActivity. onCreate stores false under pref_bool_data_store_first, wires the close and
 * welcome buttons, and installs a touch listener that compares the down and up x positions to move
 * forward or back. Each move shifts currentPage by one and repaints the two page marks from its
 * parity.
 */
package kr.mirino.phoneusage.datastore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.kakao.widget.LoginButton;

import demo.galmoori.datausage.R;

import kr.mirino.phoneusage.PrefUtil;

public class DataStoreTutorialActivity extends Activity {

	private static final int IMAGE_PAGE_ONE = 0;
	private static final int IMAGE_PAGE_TWO = 1;

	ViewFlipper mViewFliper;
	/**
	 * X of the last ACTION_DOWN, compared with the ACTION_UP x to pick the swipe direction.
	 */
	int mPointX = 0;

	private ImageView imgPageMark1;
	private ImageView imgPageMark2;
	/**
	 * Changes by one per move without bounds and can go negative; only its parity picks the page
	 * mark.
	 */
	private int currentPage = IMAGE_PAGE_ONE;
	
	private LoginButton mLoginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_store_init);
		
		PrefUtil.save(getApplicationContext(), "pref_bool_data_store_first", false);
		
		initFindByViewById();
		setViewFliper();
	}

	private void initFindByViewById() {
		imgPageMark1 = (ImageView) findViewById(R.id.img_page_mark_1);
		imgPageMark2 = (ImageView) findViewById(R.id.img_page_mark_2);
		
		findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btn_welcome).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "Click", Toast.LENGTH_LONG).show();
				// The tutorial finishes itself right after, so Back from DataStoreActivity does
				// not return here.
				Intent intent = new Intent(DataStoreTutorialActivity.this, DataStoreActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	final void moveNextView() {
		if (mViewFliper != null) {
			// Direction-specific animations are set on every move because movePrevView leaves the
			// reverse pair in place.
			mViewFliper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_right));
	    	mViewFliper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left));
			mViewFliper.showNext();
			currentPage++;
			changeImageMarkView();
		}
	}

	final void movePrevView() {
		if (mViewFliper != null) {
			mViewFliper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_left));
	    	mViewFliper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_right));
			mViewFliper.showPrevious();
			currentPage--;
			changeImageMarkView();
		}
	}

	private void changeImageMarkView() {
		// Math.abs covers negative counts: currentPage -1 gives -1 % 2 = -1, abs 1, so page two is
		// marked; -2 gives 0 and falls to the else branch.
		if (Math.abs(currentPage % 2) == IMAGE_PAGE_TWO) {
			imgPageMark1.setBackgroundResource(R.drawable.ic_launcher);
			imgPageMark2.setBackgroundResource(R.drawable.ic_accept);
		} else if (currentPage % 2 == IMAGE_PAGE_ONE) {
			imgPageMark1.setBackgroundResource(R.drawable.ic_accept);
			imgPageMark2.setBackgroundResource(R.drawable.ic_launcher);
		}
	}

	private void setViewFliper() {

		mViewFliper = (ViewFlipper) findViewById(R.id.view_flipper);
		mViewFliper.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {

				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_DOWN:
					mPointX = (int) motionEvent.getX();
					break;
				case MotionEvent.ACTION_UP:
					int x = (int) motionEvent.getX();
					// A finger that moved left means the next page; an equal x, as in a tap,
					// changes nothing.
					if (x < mPointX) {
						moveNextView();
					} else if (x > mPointX) {
						movePrevView();
					}
					
					if ( mLoginBtn != null && mLoginBtn.getVisibility() == View.VISIBLE ) {
						mLoginBtn.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}

				// Consuming every event, ACTION_DOWN included, is what lets the flipper receive
				// the later ACTION_UP.
				return true;
			}
		});
		
		// The starting animations match a forward swipe.
		mViewFliper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_right));
    	mViewFliper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_slide_out_left));
	}
}

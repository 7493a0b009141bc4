/*
 * Runs a three-page swipeable intro. Each page is inflated by hand and handed to a pager adapter,
 * and a row of dots marks the current page with its one disabled dot. Swiping or tapping a dot
 * keeps the pager and the dots in step and plays an entry animation on the page that arrives.
 * Scroll offsets start an exit animation on the page being left. On pages two and three the
 * feature icons stay hidden until the pet's entry animation ends. A public immediately handler
 * closes the screen.
 */
package com.synoza.dogness.activity;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synoza.dogness.R;
import com.synoza.dogness.adapter.ViewPagerAdapter;
import com.synoza.dogness.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WelcomeGuideActivity extends BaseActivity implements
		OnPageChangeListener, OnClickListener {

	/**
	 * The page indices match the order pages are added to views. NUMBER must equal both the page
	 * count and the number of dot children in the indicator layout.
	 */
	private final int ONE_WELCOME = 0, TWO_WELCOME = 1, THIRD_WELCOME = 2,
			NUMBER = 3; // welcome页面的数量

	private List<View> views; // Views 列表
	private ImageView[] dots; // 小圆点图片
	private int currentIndex; // 当前页面

	/**
	 * These animations are shared: one instance is started on several views at once.
	 */
	private Animation inAnimation, OutAnimation;

	private ViewPager vp;

	/**
	 * Index of the page the pager last came to rest on, taken from a zero scroll offset.
	 */
	private int last;

	/**
	 * Set once the exit animation has played for the current drag, so it plays only once until the
	 * pager rests again.
	 */
	private boolean isFirst;

	private ImageView imgPositioning, imgEntertainment, imgLed, imgFence,
			imgOne, imgWaterproof, imgSpace, imgPersonalized, imgGuard,
			imgSecurity, imgPower, imgLost, imgPet1,
			imgPet2, imgPet3;

	private Animation petInAnimation, petOutAnimation, textAnimation;

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_welcome);
	}

	@Override
	protected void initData() {
		views = new ArrayList<View>();

		final LayoutInflater inflater = LayoutInflater.from(this);

		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		inAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_in);
		OutAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_out);
		petInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.welcome_rotate_in);
		petOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.welcome_rotate_out);
		textAnimation = AnimationUtils.loadAnimation(this,
				R.anim.welcome_text);
		// When the pet entry animation ends, this listener shows the icons of whichever page
		// currentIndex names at that moment.
		petInAnimation.setAnimationListener(new PetInAnimationListener());

		View rotateOne = inflater.inflate(R.layout.fragment_welcome_one, null,
				false);
		imgPositioning = (ImageView) rotateOne
				.findViewById(R.id.img_welcome1_positioning);
		imgEntertainment = (ImageView) rotateOne
				.findViewById(R.id.img_welcome1_entertainment);
		imgLed = (ImageView) rotateOne.findViewById(R.id.img_welcome1_led);
		imgFence = (ImageView) rotateOne.findViewById(R.id.img_welcome1_fence);
		imgPet1 = (ImageView) rotateOne.findViewById(R.id.img_welcome1_pet);

		View rotateOfFour = inflater.inflate(R.layout.fragment_welcome_two,
				null, false);
		imgOne = (ImageView) rotateOfFour.findViewById(R.id.img_welcome2_one);
		imgWaterproof = (ImageView) rotateOfFour
				.findViewById(R.id.img_welcome2_waterproof);
		imgSpace = (ImageView) rotateOfFour
				.findViewById(R.id.img_welcome2_space);
		imgPersonalized = (ImageView) rotateOfFour
				.findViewById(R.id.img_welcome2_personalized);
		imgPet2 = (ImageView) rotateOfFour.findViewById(R.id.img_welcome2_pet);

		View rotateThird = inflater.inflate(R.layout.fragment_welcome_third,
				null, false);
		imgGuard = (ImageView) rotateThird.findViewById(R.id.img_welcome3_guard);
		imgSecurity = (ImageView) rotateThird
				.findViewById(R.id.img_welcome3_security);
		imgPower = (ImageView) rotateThird.findViewById(R.id.img_welcome3_power);
		imgLost = (ImageView) rotateThird.findViewById(R.id.img_welcome3_lost);
		imgPet3 = (ImageView) rotateThird.findViewById(R.id.img_welcome3_pet);

		// The order of these adds fixes page indices 0, 1 and 2, which the ONE/TWO/THIRD_WELCOME
		// constants rely on.
		views.add(rotateOne);
		views.add(rotateOfFour);
		views.add(rotateThird);

		// 填充每一个页面  
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views);
		vp = (ViewPager) findViewById(R.id.viewpager);
		// 设置填充的ViewPager 
		vp.setAdapter(viewPagerAdapter);
		vp.setOnPageChangeListener(this);

		initDots();
		// No page-selected callback fires for the starting page, so its entry animation is started
		// directly.
		inAnimal(ONE_WELCOME);

	}

	private void initDots() {
		// The layout needs at least NUMBER child views here. A missing child leaves dots[i] null,
		// and the setEnabled call then fails.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		dots = new ImageView[NUMBER];

		for (int i = 0; i < NUMBER; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			// The tag carries the page index, which onClick reads back as an Integer.
			dots[i].setTag(i);
		}

		currentIndex = 0;
		// The dot state is inverted: the disabled dot marks the current page.
		dots[currentIndex].setEnabled(false);
	}

	private void setCurView(int position) {
		if (position < 0 || position >= NUMBER) {
			return;
		}
		vp.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
		// Returns early when the position is unchanged. If the pager's selection callback and
		// onClick both call this for one tap, whichever runs second does nothing.
		if (positon < 0 || positon > NUMBER - 1 || currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = positon;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Offset 0 means the pager rests on page position. Example: resting on 1, dragging toward 2
		// reports position = 1, offset 0.3, so page 1 plays its out animation; dragging toward 0
		// reports position = 0, which is not last, so nothing plays.
		if (positionOffset == 0) {
			last = position;
			isFirst = false;
		} else if (!isFirst && last == position) {
			outAnimal(position);
			isFirst = true;
		}

	}

	@Override
	public void onPageSelected(int position) {
		// Updating currentIndex here also decides which icons PetInAnimationListener reveals
		// later, since it reads currentIndex when the animation ends.
		setCurDot(position);
		inAnimal(position);
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	public class PetInAnimationListener implements AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Page one is left out because inAnimal animates its icons immediately.
			switch (currentIndex) {
			case TWO_WELCOME:
				setAllAnimation(inAnimation, imgOne, imgWaterproof, imgSpace,
						imgPersonalized);
				break;
			case THIRD_WELCOME:
				setAllAnimation(inAnimation, imgGuard, imgSecurity, imgPower,
						imgLost);
				break;
			default:
				break;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * The views are made visible first so that icons hidden by inAnimal appear. clearAnimation
	 * runs before each start so that any animation already running on a view restarts from the
	 * beginning.
	 */
	private void setAllAnimation(Animation myAnimation, ImageView imageView1,
			ImageView imageView2, ImageView imageView3, ImageView imageView4) {
		setAllVisibility(View.VISIBLE, imageView1, imageView2, imageView3,
				imageView4);
		imageView1.clearAnimation();
		imageView1.startAnimation(myAnimation);
		imageView2.clearAnimation();
		imageView2.startAnimation(myAnimation);
		imageView3.clearAnimation();
		imageView3.startAnimation(myAnimation);
		imageView4.clearAnimation();
		imageView4.startAnimation(myAnimation);
	}

	private void setAllVisibility(int vis, ImageView imageView1,
			ImageView imageView2, ImageView imageView3, ImageView imageView4) {
		imageView1.setVisibility(vis);
		imageView2.setVisibility(vis);
		imageView3.setVisibility(vis);
		imageView4.setVisibility(vis);

	}

	/**
	 * Page one plays the text animation on its pet and brings its icons in together. Pages two and
	 * three hide their icons and start only the pet rotate-in, and the listener reveals the icons
	 * afterward.
	 */
	private void inAnimal(int position) {
		switch (position) {
		case ONE_WELCOME:
			imgPet1.startAnimation(textAnimation);
			setAllAnimation(inAnimation, imgPositioning, imgEntertainment,
					imgLed, imgFence);
			break;
		case TWO_WELCOME:
			setAllVisibility(View.INVISIBLE, imgOne, imgWaterproof, imgSpace,
					imgPersonalized);
			imgPet2.clearAnimation();
			imgPet2.startAnimation(petInAnimation);
			break;
		case THIRD_WELCOME:
			setAllVisibility(View.INVISIBLE, imgGuard, imgSecurity, imgPower,
					imgLost);
			imgPet3.clearAnimation();
			imgPet3.startAnimation(petInAnimation);
			break;
		default:
			break;
		}
	}

	/**
	 * Plays the exit animation on the four icons of the given page, and the rotate-out animation
	 * on its pet. Positions outside 0 to 2 do nothing.
	 */
	private void outAnimal(int position) {
		switch (position) {
		case ONE_WELCOME:
			setAllAnimation(OutAnimation, imgPositioning, imgEntertainment,
					imgLed, imgFence);
			imgPet1.clearAnimation();
			imgPet1.startAnimation(petOutAnimation);
			break;
		case TWO_WELCOME:
			setAllAnimation(OutAnimation, imgOne, imgWaterproof, imgSpace,
					imgPersonalized);
			imgPet2.clearAnimation();
			imgPet2.startAnimation(petOutAnimation);
			break;
		case THIRD_WELCOME:
			setAllAnimation(OutAnimation, imgGuard, imgSecurity, imgPower,
					imgLost);
			imgPet3.clearAnimation();
			imgPet3.startAnimation(petOutAnimation);
			break;
		default:
			break;
		}
	}

	public void immediately(View view) {
		finish();
	}

}

package com.midezo.pulltorefresh;

public interface Pullable {

	/**
	 * 判断是否可以下拉，如果不需要下拉功能可以直接return false
	 *
	 * @return 可以下拉时返回true，否则返回false
	 */
	boolean canPullDown();

	/**
	 * 判断是否可以上拉，如果不需要上拉功能可以直接return false
	 *
	 * @return 可以上拉时返回true，否则返回false
	 */
	boolean canPullUp();

	/**
	 * 判断是否可以滚动
	 */
	boolean canScroll();

}

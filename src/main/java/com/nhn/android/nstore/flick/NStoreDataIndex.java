/*
 * Index constants for pager pages and their menus, plus a "99+" label. Game pages use 0–3 and app
 * pages 4–7, and each set is also grouped in an array. The theme pages used by NStoreCommonEndPage
 * reuse 0–2: launcher 0, kakao 1, locker 2.
 */
package com.nhn.android.nstore.flick;

/**
 * 인기앱, 게임 추천 등 각각의 순서(index)를 관리하는 Interface.
 * */
public interface NStoreDataIndex
{
	static final String MAX_UPDATE_NUM = "99+";

	// INDEX is order of LNB and ViewPager
	static final int INDEX_GAME_RECOMMEND = 0;
	static final int INDEX_GAME_POPULAR = 1;
	static final int INDEX_GAME_EVENT = 2;
	static final int INDEX_GAME_CATEGORY = 3;

	static final int INDEX_APP_RECOMMEND = 4;
	static final int INDEX_APP_POPULAR = 5;
	static final int INDEX_APP_MUST = 6;
	static final int INDEX_APP_CATEGORY = 7;

	static final int INDEX_DODOL_LUNCHER = 0;
	static final int INDEX_DODOLE_LOCKER = 2;
	static final int INDEX_KAKAO_THEME = 1;

	static final int[] GAME_CENTER_INDEX = { INDEX_GAME_RECOMMEND, INDEX_GAME_POPULAR, INDEX_GAME_EVENT, INDEX_GAME_CATEGORY };
	static final int[] APP_CENTER_INDEX = { INDEX_APP_RECOMMEND, INDEX_APP_POPULAR, INDEX_APP_MUST, INDEX_APP_CATEGORY };
}

/*
 * Holds shared integer constants: request status codes numbered 0 to 6, three index values 0 to 2,
 * and two count limits of 30 and 5.
 */
package com.nhn.android.nstore.main.myphonemanager;

public interface IAppManagerConstants {
	int REQUEST_CATEGORY_LIST_SUCCESS = 0X00;
	int REQUEST_CATEGORY_POPULAR_SUCCESS = 0X01;
	int REQUEST_CATEGORY_FAIL = 0X02;
	int REQUEST_CATEGORY_REFRESH = 0X03;
	int REQUEST_CATEGORY_POPULAR_FAIL = 0X04;
	int REQUEST_CATEGORY_SORT_ORDER = 0X05;
	int REQUEST_CATEGORY_REFRESH_BY_PACAKGE_NAME = 0X06;
	int CATEGORY_LIST_INDEX = 0X00;
	int APP_LIST_INDEX = 0X01;
	int APP_DELETE_INDEX = 0X02;
	int Limit_APP_COUNT = 30;
	int CIRCLE_TOP_COUNT = 5;

}

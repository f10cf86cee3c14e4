package com.nhn.android.appstore;

/**
 * Resource identifier constants.
 */
public final class R {
    public static final class styleable {
        /**
         * Attributes that can be used with a CustomTextView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #CustomTextView_textStroke com.nhn.android.appstore:textStroke}</code></td><td></td></tr>
         * <tr><td><code>{@link #CustomTextView_textStrokeWidth com.nhn.android.appstore:textStrokeWidth}</code></td><td></td></tr>
         * <tr><td><code>{@link #CustomTextView_textStrokeColor com.nhn.android.appstore:textStrokeColor}</code></td><td></td></tr>
         * </table>
         * @see #CustomTextView_textStroke
         * @see #CustomTextView_textStrokeColor
         * @see #CustomTextView_textStrokeWidth
         */
        public static final int[] CustomTextView = {
            0x7f010010, 0x7f010011, 
            0x7f010012
        };
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#textStroke}
         * attribute's value can be found in the {@link #CustomTextView} array.
         *
         * @attr name com.nhn.android.appstore:textStroke
         */
        public static final int CustomTextView_textStroke = 0;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#textStrokeColor}
         * attribute's value can be found in the {@link #CustomTextView} array.
         *
         * @attr name com.nhn.android.appstore:textStrokeColor
         */
        public static final int CustomTextView_textStrokeColor = 2;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#textStrokeWidth}
         * attribute's value can be found in the {@link #CustomTextView} array.
         *
         * @attr name com.nhn.android.appstore:textStrokeWidth
         */
        public static final int CustomTextView_textStrokeWidth = 1;
        /**
         * Attributes that can be used with a MenuDrawer.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #MenuDrawer_mdContentBackground com.nhn.android.appstore:mdContentBackground}</code></td><td></td></tr>
         * <tr><td><code>{@link #MenuDrawer_mdMenuBackground com.nhn.android.appstore:mdMenuBackground}</code></td><td></td></tr>
         * <tr><td><code>{@link #MenuDrawer_mdMenuSize com.nhn.android.appstore:mdMenuSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #MenuDrawer_mdActiveIndicator com.nhn.android.appstore:mdActiveIndicator}</code></td><td></td></tr>
         * <tr><td><code>{@link #MenuDrawer_mdDropShadowEnabled com.nhn.android.appstore:mdDropShadowEnabled}</code></td><td></td></tr>
         * <tr><td><code>{@link #MenuDrawer_mdDropShadowSize com.nhn.android.appstore:mdDropShadowSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #MenuDrawer_mdDropShadowColor com.nhn.android.appstore:mdDropShadowColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #MenuDrawer_mdDropShadow com.nhn.android.appstore:mdDropShadow}</code></td><td></td></tr>
         * <tr><td><code>{@link #MenuDrawer_mdTouchBezelSize com.nhn.android.appstore:mdTouchBezelSize}</code></td><td></td></tr>
         * <tr><td><code>{@link #MenuDrawer_mdAllowIndicatorAnimation com.nhn.android.appstore:mdAllowIndicatorAnimation}</code></td><td></td></tr>
         * <tr><td><code>{@link #MenuDrawer_mdMaxAnimationDuration com.nhn.android.appstore:mdMaxAnimationDuration}</code></td><td></td></tr>
         * <tr><td><code>{@link #MenuDrawer_mdSlideDrawable com.nhn.android.appstore:mdSlideDrawable}</code></td><td></td></tr>
         * <tr><td><code>{@link #MenuDrawer_mdDrawerOpenUpContentDescription com.nhn.android.appstore:mdDrawerOpenUpContentDescription}</code></td><td></td></tr>
         * <tr><td><code>{@link #MenuDrawer_mdDrawerClosedUpContentDescription com.nhn.android.appstore:mdDrawerClosedUpContentDescription}</code></td><td></td></tr>
         * <tr><td><code>{@link #MenuDrawer_mdDrawOverlay com.nhn.android.appstore:mdDrawOverlay}</code></td><td></td></tr>
         * <tr><td><code>{@link #MenuDrawer_mdPosition com.nhn.android.appstore:mdPosition}</code></td><td></td></tr>
         * </table>
         * @see #MenuDrawer_mdActiveIndicator
         * @see #MenuDrawer_mdAllowIndicatorAnimation
         * @see #MenuDrawer_mdContentBackground
         * @see #MenuDrawer_mdDrawOverlay
         * @see #MenuDrawer_mdDrawerClosedUpContentDescription
         * @see #MenuDrawer_mdDrawerOpenUpContentDescription
         * @see #MenuDrawer_mdDropShadow
         * @see #MenuDrawer_mdDropShadowColor
         * @see #MenuDrawer_mdDropShadowEnabled
         * @see #MenuDrawer_mdDropShadowSize
         * @see #MenuDrawer_mdMaxAnimationDuration
         * @see #MenuDrawer_mdMenuBackground
         * @see #MenuDrawer_mdMenuSize
         * @see #MenuDrawer_mdPosition
         * @see #MenuDrawer_mdSlideDrawable
         * @see #MenuDrawer_mdTouchBezelSize
         */
        public static final int[] MenuDrawer = {
            0x7f010016, 0x7f010017, 
            0x7f010018, 0x7f010019, 
            0x7f01001a, 0x7f01001b, 
            0x7f01001c, 0x7f01001d, 
            0x7f01001e, 0x7f01001f, 
            0x7f010020, 0x7f010021, 
            0x7f010022, 0x7f010023, 
            0x7f010024, 0x7f010025
        };
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdAllowIndicatorAnimation}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdAllowIndicatorAnimation
         */
        public static final int MenuDrawer_mdAllowIndicatorAnimation = 9;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdActiveIndicator}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdActiveIndicator
         */
        public static final int MenuDrawer_mdActiveIndicator = 3;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdContentBackground}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdContentBackground
         */
        public static final int MenuDrawer_mdContentBackground = 0;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdDrawOverlay}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdDrawOverlay
         */
        public static final int MenuDrawer_mdDrawOverlay = 14;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdDrawerClosedUpContentDescription}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdDrawerClosedUpContentDescription
         */
        public static final int MenuDrawer_mdDrawerClosedUpContentDescription = 13;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdDrawerOpenUpContentDescription}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdDrawerOpenUpContentDescription
         */
        public static final int MenuDrawer_mdDrawerOpenUpContentDescription = 12;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdDropShadow}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdDropShadow
         */
        public static final int MenuDrawer_mdDropShadow = 7;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdDropShadowColor}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdDropShadowColor
         */
        public static final int MenuDrawer_mdDropShadowColor = 6;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdDropShadowEnabled}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdDropShadowEnabled
         */
        public static final int MenuDrawer_mdDropShadowEnabled = 4;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdDropShadowSize}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdDropShadowSize
         */
        public static final int MenuDrawer_mdDropShadowSize = 5;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdMaxAnimationDuration}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdMaxAnimationDuration
         */
        public static final int MenuDrawer_mdMaxAnimationDuration = 10;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdMenuBackground}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdMenuBackground
         */
        public static final int MenuDrawer_mdMenuBackground = 1;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdMenuSize}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdMenuSize
         */
        public static final int MenuDrawer_mdMenuSize = 2;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdPosition}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdPosition
         */
        public static final int MenuDrawer_mdPosition = 15;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdSlideDrawable}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdSlideDrawable
         */
        public static final int MenuDrawer_mdSlideDrawable = 11;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#mdTouchBezelSize}
         * attribute's value can be found in the {@link #MenuDrawer} array.
         *
         * @attr name com.nhn.android.appstore:mdTouchBezelSize
         */
        public static final int MenuDrawer_mdTouchBezelSize = 8;
        /**
         * Attributes that can be used with a MultiDirectionSlidingDrawer.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #MultiDirectionSlidingDrawer_direction com.nhn.android.appstore:direction}</code></td><td></td></tr>
         * <tr><td><code>{@link #MultiDirectionSlidingDrawer_handle com.nhn.android.appstore:handle}</code></td><td></td></tr>
         * <tr><td><code>{@link #MultiDirectionSlidingDrawer_content com.nhn.android.appstore:content}</code></td><td></td></tr>
         * <tr><td><code>{@link #MultiDirectionSlidingDrawer_bottomOffset com.nhn.android.appstore:bottomOffset}</code></td><td></td></tr>
         * <tr><td><code>{@link #MultiDirectionSlidingDrawer_topOffset com.nhn.android.appstore:topOffset}</code></td><td></td></tr>
         * <tr><td><code>{@link #MultiDirectionSlidingDrawer_allowSingleTap com.nhn.android.appstore:allowSingleTap}</code></td><td></td></tr>
         * <tr><td><code>{@link #MultiDirectionSlidingDrawer_animateOnClick com.nhn.android.appstore:animateOnClick}</code></td><td></td></tr>
         * </table>
         * @see #MultiDirectionSlidingDrawer_allowSingleTap
         * @see #MultiDirectionSlidingDrawer_animateOnClick
         * @see #MultiDirectionSlidingDrawer_bottomOffset
         * @see #MultiDirectionSlidingDrawer_content
         * @see #MultiDirectionSlidingDrawer_direction
         * @see #MultiDirectionSlidingDrawer_handle
         * @see #MultiDirectionSlidingDrawer_topOffset
         */
        public static final int[] MultiDirectionSlidingDrawer = {
            0x7f010009, 0x7f01000a, 
            0x7f01000b, 0x7f01000c, 
            0x7f01000d, 0x7f01000e, 
            0x7f01000f
        };
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#allowSingleTap}
         * attribute's value can be found in the {@link #MultiDirectionSlidingDrawer} array.
         *
         * @attr name com.nhn.android.appstore:allowSingleTap
         */
        public static final int MultiDirectionSlidingDrawer_allowSingleTap = 5;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#animateOnClick}
         * attribute's value can be found in the {@link #MultiDirectionSlidingDrawer} array.
         *
         * @attr name com.nhn.android.appstore:animateOnClick
         */
        public static final int MultiDirectionSlidingDrawer_animateOnClick = 6;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#bottomOffset}
         * attribute's value can be found in the {@link #MultiDirectionSlidingDrawer} array.
         *
         * @attr name com.nhn.android.appstore:bottomOffset
         */
        public static final int MultiDirectionSlidingDrawer_bottomOffset = 3;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#content}
         * attribute's value can be found in the {@link #MultiDirectionSlidingDrawer} array.
         *
         * @attr name com.nhn.android.appstore:content
         */
        public static final int MultiDirectionSlidingDrawer_content = 2;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#direction}
         * attribute's value can be found in the {@link #MultiDirectionSlidingDrawer} array.
         *
         * @attr name com.nhn.android.appstore:direction
         */
        public static final int MultiDirectionSlidingDrawer_direction = 0;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#handle}
         * attribute's value can be found in the {@link #MultiDirectionSlidingDrawer} array.
         *
         * @attr name com.nhn.android.appstore:handle
         */
        public static final int MultiDirectionSlidingDrawer_handle = 1;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#topOffset}
         * attribute's value can be found in the {@link #MultiDirectionSlidingDrawer} array.
         *
         * @attr name com.nhn.android.appstore:topOffset
         */
        public static final int MultiDirectionSlidingDrawer_topOffset = 4;
        /**
         * Attributes that can be used with a NLoginGlobalCheckBoxView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #NLoginGlobalCheckBoxView_text com.nhn.android.appstore:text}</code></td><td></td></tr>
         * </table>
         * @see #NLoginGlobalCheckBoxView_text
         */
        public static final int[] NLoginGlobalCheckBoxView = {
            0x7f010000
        };
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#text}
         * attribute's value can be found in the {@link #NLoginGlobalCheckBoxView} array.
         *
         * @attr name com.nhn.android.appstore:text
         */
        public static final int NLoginGlobalCheckBoxView_text = 0;
        /**
         * Attributes that can be used with a NLoginGlobalEditView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #NLoginGlobalEditView_hint com.nhn.android.appstore:hint}</code></td><td></td></tr>
         * <tr><td><code>{@link #NLoginGlobalEditView_is_password com.nhn.android.appstore:is_password}</code></td><td></td></tr>
         * <tr><td><code>{@link #NLoginGlobalEditView_max_length com.nhn.android.appstore:max_length}</code></td><td></td></tr>
         * <tr><td><code>{@link #NLoginGlobalEditView_keyboard com.nhn.android.appstore:keyboard}</code></td><td></td></tr>
         * </table>
         * @see #NLoginGlobalEditView_hint
         * @see #NLoginGlobalEditView_is_password
         * @see #NLoginGlobalEditView_keyboard
         * @see #NLoginGlobalEditView_max_length
         */
        public static final int[] NLoginGlobalEditView = {
            0x7f010001, 0x7f010002, 
            0x7f010003, 0x7f010004
        };
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#hint}
         * attribute's value can be found in the {@link #NLoginGlobalEditView} array.
         *
         * @attr name com.nhn.android.appstore:hint
         */
        public static final int NLoginGlobalEditView_hint = 0;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#is_password}
         * attribute's value can be found in the {@link #NLoginGlobalEditView} array.
         *
         * @attr name com.nhn.android.appstore:is_password
         */
        public static final int NLoginGlobalEditView_is_password = 1;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#keyboard}
         * attribute's value can be found in the {@link #NLoginGlobalEditView} array.
         *
         * @attr name com.nhn.android.appstore:keyboard
         */
        public static final int NLoginGlobalEditView_keyboard = 3;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#max_length}
         * attribute's value can be found in the {@link #NLoginGlobalEditView} array.
         *
         * @attr name com.nhn.android.appstore:max_length
         */
        public static final int NLoginGlobalEditView_max_length = 2;
        /**
         * Attributes that can be used with a NLoginGlobalFoundAndJoinView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #NLoginGlobalFoundAndJoinView_is_show_forgot com.nhn.android.appstore:is_show_forgot}</code></td><td></td></tr>
         * </table>
         * @see #NLoginGlobalFoundAndJoinView_is_show_forgot
         */
        public static final int[] NLoginGlobalFoundAndJoinView = {
            0x7f010005
        };
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#is_show_forgot}
         * attribute's value can be found in the {@link #NLoginGlobalFoundAndJoinView} array.
         *
         * @attr name com.nhn.android.appstore:is_show_forgot
         */
        public static final int NLoginGlobalFoundAndJoinView_is_show_forgot = 0;
        /**
         * Attributes that can be used with a NLoginResourceMaxWidthLinearLayout.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #NLoginResourceMaxWidthLinearLayout_maxWidth com.nhn.android.appstore:maxWidth}</code></td><td></td></tr>
         * </table>
         * @see #NLoginResourceMaxWidthLinearLayout_maxWidth
         */
        public static final int[] NLoginResourceMaxWidthLinearLayout = {
            0x7f010008
        };
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#maxWidth}
         * attribute's value can be found in the {@link #NLoginResourceMaxWidthLinearLayout} array.
         *
         * @attr name com.nhn.android.appstore:maxWidth
         */
        public static final int NLoginResourceMaxWidthLinearLayout_maxWidth = 0;
        /**
         * Attributes that can be used with a NLoginResourceSignInErrorView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #NLoginResourceSignInErrorView_padding_top com.nhn.android.appstore:padding_top}</code></td><td></td></tr>
         * <tr><td><code>{@link #NLoginResourceSignInErrorView_padding_bottom com.nhn.android.appstore:padding_bottom}</code></td><td></td></tr>
         * </table>
         * @see #NLoginResourceSignInErrorView_padding_bottom
         * @see #NLoginResourceSignInErrorView_padding_top
         */
        public static final int[] NLoginResourceSignInErrorView = {
            0x7f010006, 0x7f010007
        };
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#padding_bottom}
         * attribute's value can be found in the {@link #NLoginResourceSignInErrorView} array.
         *
         * @attr name com.nhn.android.appstore:padding_bottom
         */
        public static final int NLoginResourceSignInErrorView_padding_bottom = 1;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#padding_top}
         * attribute's value can be found in the {@link #NLoginResourceSignInErrorView} array.
         *
         * @attr name com.nhn.android.appstore:padding_top
         */
        public static final int NLoginResourceSignInErrorView_padding_top = 0;
        /**
         * Attributes that can be used with a appcheckbox.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #appcheckbox_label com.nhn.android.appstore:label}</code></td><td></td></tr>
         * <tr><td><code>{@link #appcheckbox_checkdefault com.nhn.android.appstore:checkdefault}</code></td><td></td></tr>
         * </table>
         * @see #appcheckbox_checkdefault
         * @see #appcheckbox_label
         */
        public static final int[] appcheckbox = {
            0x7f010013, 0x7f010014
        };
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#checkdefault}
         * attribute's value can be found in the {@link #appcheckbox} array.
         *
         * @attr name com.nhn.android.appstore:checkdefault
         */
        public static final int appcheckbox_checkdefault = 1;
        /**
         * <p>This symbol is the offset where the {@link com.nhn.android.appstore.R.attr#label}
         * attribute's value can be found in the {@link #appcheckbox} array.
         *
         * @attr name com.nhn.android.appstore:label
         */
        public static final int appcheckbox_label = 0;
    };
    public static final class xml {
        public static final int nloginglobal_authenticator = 0x7f050000;
    };
    public static final class style {
        public static final int AnimationUpAndDown = 0x7f080014;
        public static final int Common_Font_Style = 0x7f080010;
        public static final int Coupon_Expire_digit = 0x7f080056;
        public static final int Coupon_Menu_Link = 0x7f080057;
        public static final int Dialog = 0x7f080012;
        public static final int Font_10_NaverCenter_Gray = 0x7f080053;
        public static final int Font_1267_T1 = 0x7f08003a;
        public static final int Font_1267_T2 = 0x7f08003b;
        public static final int Font_1267_T3 = 0x7f08003c;
        public static final int Font_1267_T4 = 0x7f08003d;
        public static final int Font_1267_T5 = 0x7f08003e;
        public static final int Font_1267_T6 = 0x7f08003f;
        public static final int Font_12_C1 = 0x7f080052;
        public static final int Font_12_T1 = 0x7f080040;
        public static final int Font_12_T10 = 0x7f080049;
        public static final int Font_12_T11 = 0x7f08004a;
        public static final int Font_12_T12 = 0x7f08004b;
        public static final int Font_12_T13 = 0x7f08004c;
        public static final int Font_12_T14 = 0x7f08004d;
        public static final int Font_12_T15 = 0x7f08004e;
        public static final int Font_12_T16 = 0x7f08004f;
        public static final int Font_12_T17 = 0x7f080050;
        public static final int Font_12_T1B = 0x7f080051;
        public static final int Font_12_T2 = 0x7f080041;
        public static final int Font_12_T3 = 0x7f080042;
        public static final int Font_12_T4 = 0x7f080043;
        public static final int Font_12_T5 = 0x7f080044;
        public static final int Font_12_T6 = 0x7f080045;
        public static final int Font_12_T7 = 0x7f080046;
        public static final int Font_12_T8 = 0x7f080047;
        public static final int Font_12_T9 = 0x7f080048;
        public static final int Font_1333_NaverCenter = 0x7f080024;
        public static final int Font_1333_T1 = 0x7f08002e;
        public static final int Font_1333_T2 = 0x7f08002f;
        public static final int Font_1333_T3 = 0x7f080030;
        public static final int Font_1333_T4 = 0x7f080031;
        public static final int Font_1333_T5 = 0x7f080032;
        public static final int Font_1333_T6 = 0x7f080033;
        public static final int Font_1333_T7 = 0x7f080034;
        public static final int Font_1333_T8 = 0x7f080035;
        public static final int Font_13_3GRAY = 0x7f080038;
        public static final int Font_13_BLACK = 0x7f080036;
        public static final int Font_13_GRAY = 0x7f080037;
        public static final int Font_13_WHITE = 0x7f080039;
        public static final int Font_1467_T1 = 0x7f080025;
        public static final int Font_14_GRAY = 0x7f08002d;
        public static final int Font_14_T1 = 0x7f080026;
        public static final int Font_14_T2 = 0x7f080027;
        public static final int Font_14_T3 = 0x7f080028;
        public static final int Font_14_T4 = 0x7f080029;
        public static final int Font_14_T5 = 0x7f08002a;
        public static final int Font_14_T6 = 0x7f08002b;
        public static final int Font_14_T7 = 0x7f08002c;
        public static final int Font_1533_T1 = 0x7f080023;
        public static final int Font_16_Error = 0x7f080018;
        public static final int Font_16_T1 = 0x7f08001c;
        public static final int Font_16_T2 = 0x7f08001d;
        public static final int Font_16_T3 = 0x7f08001e;
        public static final int Font_16_T4 = 0x7f08001f;
        public static final int Font_16_T5 = 0x7f080020;
        public static final int Font_16_T6 = 0x7f080021;
        public static final int Font_16_T7 = 0x7f080022;
        public static final int Font_1733_T1 = 0x7f080019;
        public static final int Font_1733_T2 = 0x7f08001a;
        public static final int Font_1733_T3 = 0x7f08001b;
        public static final int Font_20_T1 = 0x7f080017;
        public static final int Font_2667_T1 = 0x7f080016;
        public static final int Font_933_NaverCenter = 0x7f080054;
        public static final int Font_Coupon_Title = 0x7f080055;
        public static final int MyTheme = 0x7f080061;
        public static final int ProgressDialog = 0x7f080011;
        public static final int PushNotiPopupActivity = 0x7f080065;
        public static final int SimpleProgressDialog = 0x7f080066;
        public static final int Theme_NoBackground = 0x7f080062;
        public static final int Theme_Splash = 0x7f080013;
        public static final int Theme_Transparent = 0x7f080064;
        public static final int Theme_TransparentBackground = 0x7f080063;
        public static final int Widget = 0x7f08007a;
        public static final int Widget_MenuDrawer = 0x7f08007b;
        public static final int alertPopupRoundCorner = 0x7f080082;
        public static final int app_category_star_score_digit = 0x7f08007e;
        public static final int app_end_addtional_mileage_desc_font = 0x7f08006f;
        public static final int app_end_app_name_font = 0x7f08006d;
        public static final int app_end_discount_rate_font = 0x7f080071;
        public static final int app_end_etc_info_font = 0x7f08006e;
        public static final int app_end_price_font = 0x7f080070;
        public static final int app_end_star_score_digit = 0x7f080078;
        public static final int custom_dialog = 0x7f080067;
        public static final int custom_notification_text_style = 0x7f08007f;
        public static final int custom_notification_time_style = 0x7f080080;
        public static final int event_button_style = 0x7f08007d;
        public static final int event_fulltranslucency_dialog = 0x7f08007c;
        public static final int fontstyle_16_T11 = 0x7f08005f;
        public static final int fontstyle_16_T12 = 0x7f080060;
        public static final int fontstyle_17_33_T1 = 0x7f080015;
        public static final int fontstyle_setupmain_big_size = 0x7f080058;
        public static final int fontstyle_setupmain_big_size_add_disable = 0x7f08005c;
        public static final int fontstyle_setupmain_big_size_disable = 0x7f08005b;
        public static final int fontstyle_setupmain_color_text = 0x7f08005a;
        public static final int fontstyle_setupmain_small_size = 0x7f080059;
        public static final int fontstyle_setupmain_small_size_add_disable = 0x7f08005d;
        public static final int fontstyle_setupmain_title_size = 0x7f08005e;
        public static final int gnb_text = 0x7f080068;
        public static final int iap_end_app_name_font = 0x7f080073;
        public static final int iap_end_discount_rate_font = 0x7f080075;
        public static final int iap_end_mileage_price_font = 0x7f080076;
        public static final int iap_end_price_font = 0x7f080074;
        public static final int iap_end_product_name_font = 0x7f080072;
        public static final int iap_end_user_id_font = 0x7f080077;
        public static final int lnb_text = 0x7f080069;
        public static final int lnb_text_padding = 0x7f08006a;
        public static final int mileage_join_pop_up_font = 0x7f080079;
        public static final int naveroauthlogin_font_style_login_desc = 0x7f080000;
        public static final int nloginglobal_signin_font_style_checked = 0x7f080009;
        public static final int nloginglobal_signin_font_style_unchecked = 0x7f08000a;
        public static final int nloginglobal_signin_font_style_unchecked_disabled = 0x7f08000b;
        public static final int nloginresource_common_editview_style_txtfield = 0x7f080004;
        public static final int nloginresource_common_font_style_footer = 0x7f080006;
        public static final int nloginresource_common_font_style_footer_naver = 0x7f080005;
        public static final int nloginresource_common_font_style_keyboard = 0x7f080002;
        public static final int nloginresource_font_style_btn_40_white = 0x7f080003;
        public static final int nloginresource_font_style_content_title = 0x7f080001;
        public static final int nloginresource_otn_font_style_content_number_box = 0x7f080007;
        public static final int nloginresource_otn_font_style_content_time = 0x7f080008;
        public static final int nloginresource_signin_font_style_bottom_errormsg = 0x7f08000d;
        public static final int nloginresource_signin_font_style_findandjoin_text = 0x7f08000c;
        public static final int nloginresource_signin_info_font_style_content_id_add_simple = 0x7f08000e;
        public static final int nloginresource_simple_id_font_style_simple_id_desc = 0x7f08000f;
        public static final int notificationBackground = 0x7f080081;
        public static final int snb_text_style = 0x7f08006b;
        public static final int snb_text_style_no_bg = 0x7f08006c;
    };


    public static final class string {
        public static final int add = 0x7f0700ad;
        public static final int alert_message_device_low_memory = 0x7f070159;
        public static final int amtime = 0x7f0700af;
        public static final int app_name = 0x7f0700b1;
        public static final int append_download_cancel_msg = 0x7f07014a;
        public static final int append_download_pause_msg = 0x7f07014b;
        public static final int appmngr_all_list = 0x7f0700d2;
        public static final int appmngr_back = 0x7f0700cc;
        public static final int appmngr_button_delete = 0x7f0700da;
        public static final int appmngr_button_install = 0x7f0700db;
        public static final int appmngr_button_launch = 0x7f0700d9;
        public static final int appmngr_date_format = 0x7f0700d8;
        public static final int appmngr_delete_list = 0x7f0700d3;
        public static final int appmngr_delete_list_clear = 0x7f0700d4;
        public static final int appmngr_dialog_cancel = 0x7f0700e3;
        public static final int appmngr_dialog_clear_deleted_list_msg = 0x7f0700ec;
        public static final int appmngr_dialog_clear_deleted_list_title = 0x7f0700eb;
        public static final int appmngr_dialog_go_googleplay_msg_info = 0x7f0700e5;
        public static final int appmngr_dialog_go_googleplay_msg_install = 0x7f0700e6;
        public static final int appmngr_dialog_go_googleplay_title = 0x7f0700e4;
        public static final int appmngr_dialog_install_appstore_msg = 0x7f0700e0;
        public static final int appmngr_dialog_install_appstore_ok = 0x7f0700e1;
        public static final int appmngr_dialog_install_appstore_title = 0x7f0700df;
        public static final int appmngr_dialog_ok = 0x7f0700e2;
        public static final int appmngr_installed_summary_pre = 0x7f0700cd;
        public static final int appmngr_no_deleted_apps_msg = 0x7f0700e7;
        public static final int appmngr_no_deleted_apps_sub_msg = 0x7f0700e8;
        public static final int appmngr_no_installed_apps_msg = 0x7f0700e9;
        public static final int appmngr_no_installed_apps_sub_msg = 0x7f0700ea;
        public static final int appmngr_sort_korean_alphabet = 0x7f0700cf;
        public static final int appmngr_sort_resent_delete = 0x7f0700d1;
        public static final int appmngr_sort_resent_install = 0x7f0700ce;
        public static final int appmngr_sort_size = 0x7f0700d0;
        public static final int appmngr_title = 0x7f0700cb;
        public static final int appmngr_total_app_size_format = 0x7f0700dc;
        public static final int appmngr_total_etc_size_format = 0x7f0700dd;
        public static final int appmngr_total_remain_storage_size_format = 0x7f0700de;
        public static final int appmngr_version_date_format = 0x7f0700d5;
        public static final int appmngr_version_date_format_at_froyo = 0x7f0700d6;
        public static final int appmngr_version_format = 0x7f0700d7;
        public static final int appstore_like_count = 0x7f070113;
        public static final int backup_button_text_ever_user = 0x7f07011c;
        public static final int backup_button_text_first_user = 0x7f07011b;
        public static final int backup_contacts_count = 0x7f07011e;
        public static final int backup_device_model_name_restore_view = 0x7f07012a;
        public static final int backup_dialog_contact = 0x7f070121;
        public static final int backup_dialog_ndrive = 0x7f070122;
        public static final int backup_dialog_title = 0x7f070120;
        public static final int backup_dobackup_alert_message = 0x7f070129;
        public static final int backup_dobackup_no_installed_list = 0x7f070123;
        public static final int backup_install_button_text = 0x7f070127;
        public static final int backup_installed_head = 0x7f070116;
        public static final int backup_installed_head_all_installed = 0x7f070117;
        public static final int backup_list_last_date_restore_view = 0x7f07011a;
        public static final int backup_list_total_count = 0x7f070118;
        public static final int backup_media_files_count = 0x7f07011f;
        public static final int backup_naver_appstore_head = 0x7f070114;
        public static final int backup_other_data = 0x7f07011d;
        public static final int backup_other_market_head = 0x7f070115;
        public static final int backup_remove_all_button_text = 0x7f070128;
        public static final int backup_restore_all_installed_message = 0x7f07012b;
        public static final int barcode = 0x7f07008d;
        public static final int camera_screen = 0x7f0700ac;
        public static final int cancel = 0x7f070095;
        public static final int category_etc = 0x7f070103;
        public static final int category_group_label = 0x7f070125;
        public static final int category_recommend_label = 0x7f070126;
        public static final int clear_all = 0x7f07009e;
        public static final int close = 0x7f07009a;
        public static final int comback_app = 0x7f070099;
        public static final int complete = 0x7f07009b;
        public static final int confirm = 0x7f070094;
        public static final int coupon_already_use_error = 0x7f0700ca;
        public static final int coupon_expire_error = 0x7f0700c9;
        public static final int data_fail_dialog_message = 0x7f0700b7;
        public static final int delete = 0x7f07009c;
        public static final int delete_all = 0x7f07009d;
        public static final int dialog_btn = 0x7f0700c2;
        public static final int dialog_btn_later = 0x7f0700c5;
        public static final int dialog_btn_update = 0x7f0700c4;
        public static final int dialog_network_error = 0x7f0700b4;
        public static final int dialog_title = 0x7f0700c3;
        public static final int download_file_size_check_message = 0x7f070136;
        public static final int download_manager_tab_text = 0x7f07014c;
        public static final int event_close = 0x7f070130;
        public static final int event_con_message_fail = 0x7f07010c;
        public static final int event_con_message_success1 = 0x7f070109;
        public static final int event_con_message_success2 = 0x7f07010a;
        public static final int event_con_message_success3 = 0x7f07010b;
        public static final int event_cuppon_cofirm = 0x7f070108;
        public static final int event_cuppon_re_input = 0x7f070106;
        public static final int event_erro_message1 = 0x7f07010e;
        public static final int event_erro_message2 = 0x7f07010f;
        public static final int event_erro_message3 = 0x7f070110;
        public static final int event_erro_message4 = 0x7f070111;
        public static final int event_input_message = 0x7f07010d;
        public static final int event_invite_input = 0x7f070107;
        public static final int event_invite_input_text = 0x7f070105;
        public static final int event_invite_mymenu = 0x7f070112;
        public static final int event_invite_page_message = 0x7f070104;
        public static final int event_processing = 0x7f070131;
        public static final int fail_not_login_message = 0x7f0700b9;
        public static final int fail_not_realuser_message = 0x7f0700b8;
        public static final int free_app_download_button_text = 0x7f0700ed;
        public static final int friday = 0x7f0700a7;
        public static final int history = 0x7f0700aa;
        public static final int improved_update_message = 0x7f0700f3;
        public static final int improved_update_title = 0x7f0700f2;
        public static final int improved_update_use = 0x7f0700f4;
        public static final int inavi_alert_message = 0x7f070154;
        public static final int installed_app_download_button_text = 0x7f0700ee;
        public static final int installed_list_total_count = 0x7f070119;
        public static final int key_body_view = 0x7f070133;
        public static final int key_notice_data = 0x7f070134;
        public static final int mileage_join_benefit_message = 0x7f070155;
        public static final int mileage_join_dialog_button_cancel = 0x7f070158;
        public static final int mileage_join_dialog_button_ok = 0x7f070157;
        public static final int mileage_join_dialog_title = 0x7f070156;
        public static final int monday = 0x7f0700a3;
        public static final int month = 0x7f0700a1;
        public static final int music = 0x7f070090;
        public static final int naveroauthlogin_activity_name = 0x7f070001;
        public static final int naveroauthlogin_simpleid_add_str_desc = 0x7f070003;
        public static final int naveroauthlogin_str_login_desc = 0x7f070000;
        public static final int naveroauthlogin_string_getting_token = 0x7f070002;
        public static final int nloginglobal_adding_token = 0x7f070083;
        public static final int nloginglobal_auth_name = 0x7f070004;
        public static final int nloginglobal_common_cancel = 0x7f07000f;
        public static final int nloginglobal_common_delete = 0x7f07000d;
        public static final int nloginglobal_common_just_login = 0x7f070013;
        public static final int nloginglobal_common_ok = 0x7f07000e;
        public static final int nloginglobal_common_signin = 0x7f07000c;
        public static final int nloginglobal_deleting_token = 0x7f070082;
        public static final int nloginglobal_logout_id_deleted = 0x7f070070;
        public static final int nloginglobal_logout_toast_id_delete_fail = 0x7f070071;
        public static final int nloginglobal_logoutpopup_check_delete_all_id = 0x7f07006e;
        public static final int nloginglobal_logoutpopup_check_delete_id = 0x7f07006d;
        public static final int nloginglobal_logoutpopup_ok = 0x7f07006f;
        public static final int nloginglobal_otn_fail_dialog_cancel_str = 0x7f07002f;
        public static final int nloginglobal_otn_fail_dialog_confirm_str = 0x7f07002e;
        public static final int nloginglobal_otn_fail_dialog_msg = 0x7f07002c;
        public static final int nloginglobal_otn_fail_dialog_msg_error = 0x7f07002d;
        public static final int nloginglobal_otn_login_description_1 = 0x7f070029;
        public static final int nloginglobal_otn_login_description_2 = 0x7f07002a;
        public static final int nloginglobal_otn_login_description_3 = 0x7f07002b;
        public static final int nloginglobal_otn_login_number_centent_1 = 0x7f070024;
        public static final int nloginglobal_otn_login_number_centent_2 = 0x7f070025;
        public static final int nloginglobal_otn_login_number_time_1 = 0x7f070026;
        public static final int nloginglobal_otn_login_number_time_2 = 0x7f070027;
        public static final int nloginglobal_otn_login_number_time_3 = 0x7f070028;
        public static final int nloginglobal_otn_login_number_title = 0x7f070023;
        public static final int nloginglobal_otn_progress_dialog_msg = 0x7f070030;
        public static final int nloginglobal_otndesc_description_1 = 0x7f070034;
        public static final int nloginglobal_otndesc_description_2 = 0x7f070035;
        public static final int nloginglobal_otndesc_description_title = 0x7f070033;
        public static final int nloginglobal_otndesc_dontshow_anymore = 0x7f070036;
        public static final int nloginglobal_otp_centent_1 = 0x7f070038;
        public static final int nloginglobal_otp_centent_2 = 0x7f070039;
        public static final int nloginglobal_otp_desc_description1 = 0x7f070047;
        public static final int nloginglobal_otp_desc_description2 = 0x7f070048;
        public static final int nloginglobal_otp_desc_description_title = 0x7f070046;
        public static final int nloginglobal_otp_desc_dontshow_anymore = 0x7f070049;
        public static final int nloginglobal_otp_description_1 = 0x7f07003d;
        public static final int nloginglobal_otp_device_id = 0x7f07003f;
        public static final int nloginglobal_otp_device_id_title = 0x7f07003e;
        public static final int nloginglobal_otp_fail_dialog_cancel_str = 0x7f070043;
        public static final int nloginglobal_otp_fail_dialog_confirm_str = 0x7f070042;
        public static final int nloginglobal_otp_fail_dialog_msg = 0x7f070040;
        public static final int nloginglobal_otp_fail_dialog_msg_error = 0x7f070041;
        public static final int nloginglobal_otp_time_1 = 0x7f07003a;
        public static final int nloginglobal_otp_time_2 = 0x7f07003b;
        public static final int nloginglobal_otp_time_3 = 0x7f07003c;
        public static final int nloginglobal_otp_title = 0x7f070037;
        public static final int nloginglobal_signin_group_id_not_available_msg = 0x7f070065;
        public static final int nloginglobal_signin_hint_id = 0x7f07005e;
        public static final int nloginglobal_signin_hint_pw = 0x7f07005f;
        public static final int nloginglobal_signin_info_otn = 0x7f070058;
        public static final int nloginglobal_signin_info_signout = 0x7f070057;
        public static final int nloginglobal_signin_logging_out = 0x7f070061;
        public static final int nloginglobal_signin_need_login = 0x7f07005d;
        public static final int nloginglobal_signin_not_support_otn = 0x7f070062;
        public static final int nloginglobal_signin_signing_in = 0x7f070060;
        public static final int nloginglobal_signin_simple_limit_id = 0x7f07007d;
        public static final int nloginglobal_signin_simple_security_exceptioin = 0x7f070075;
        public static final int nloginglobal_signin_sound_captchar_notavilable = 0x7f070063;
        public static final int nloginglobal_signin_upgrade_to_simple_id_failed = 0x7f070064;
        public static final int nloginglobal_simple_add_id_limited_max_num = 0x7f07007c;
        public static final int nloginglobal_simple_change_id_str_desc = 0x7f07007a;
        public static final int nloginglobal_simple_delete_id_str_desc_logout = 0x7f07007b;
        public static final int nloginglobal_simple_id_add_already_added = 0x7f07007e;
        public static final int nloginglobal_simple_id_disappeared_when_reboot = 0x7f070080;
        public static final int nloginglobal_simple_id_disappeared_when_reboot_for_sdk_under_14 = 0x7f070081;
        public static final int nloginglobal_simple_id_str_btn_done = 0x7f070076;
        public static final int nloginglobal_simple_id_str_desc1 = 0x7f070078;
        public static final int nloginglobal_simple_id_str_desc2 = 0x7f070079;
        public static final int nloginglobal_simple_id_str_noid_desc = 0x7f070077;
        public static final int nloginglobal_simple_signin_group_id_not_available_msg = 0x7f070072;
        public static final int nloginglobal_simple_use_simple_signin = 0x7f07007f;
        public static final int nloginglobal_token_added = 0x7f070084;
        public static final int nloginresource_account_setting_url = 0x7f070085;
        public static final int nloginresource_activityname_add_simple_id = 0x7f07000a;
        public static final int nloginresource_activityname_inappbrowser = 0x7f07000b;
        public static final int nloginresource_activityname_normal_signin = 0x7f070008;
        public static final int nloginresource_activityname_onetimeloginnum_help = 0x7f070006;
        public static final int nloginresource_activityname_onetimeloginnum_view = 0x7f070005;
        public static final int nloginresource_activityname_signin_info = 0x7f070007;
        public static final int nloginresource_activityname_simple_signin = 0x7f070009;
        public static final int nloginresource_common_help = 0x7f070011;
        public static final int nloginresource_common_myinfo = 0x7f070012;
        public static final int nloginresource_common_retry = 0x7f070010;
        public static final int nloginresource_connection_error_connection_fail = 0x7f07004d;
        public static final int nloginresource_connection_error_connection_timeout = 0x7f07004e;
        public static final int nloginresource_connection_error_error_none = 0x7f07004a;
        public static final int nloginresource_connection_error_exceptional = 0x7f070051;
        public static final int nloginresource_connection_error_no_peer_certificate = 0x7f07004f;
        public static final int nloginresource_connection_error_session_error = 0x7f07004c;
        public static final int nloginresource_connection_error_user_cancel = 0x7f07004b;
        public static final int nloginresource_connection_error_xml_parsing = 0x7f070050;
        public static final int nloginresource_dpi = 0x7f070016;
        public static final int nloginresource_groupid_help_url = 0x7f07008c;
        public static final int nloginresource_help_url = 0x7f07008b;
        public static final int nloginresource_id_found_url = 0x7f070088;
        public static final int nloginresource_img_description_back_btn = 0x7f07001c;
        public static final int nloginresource_img_description_bullet = 0x7f070019;
        public static final int nloginresource_img_description_check_btn = 0x7f07001a;
        public static final int nloginresource_img_description_delete_btn = 0x7f07001e;
        public static final int nloginresource_img_description_id_add_btn = 0x7f07001f;
        public static final int nloginresource_img_description_keyboard_ko_img = 0x7f070022;
        public static final int nloginresource_img_description_keyboard_sp_img = 0x7f070021;
        public static final int nloginresource_img_description_line_img = 0x7f070017;
        public static final int nloginresource_img_description_naver_logo = 0x7f07001d;
        public static final int nloginresource_img_description_question_btn = 0x7f07001b;
        public static final int nloginresource_img_description_show_keyboard_btn = 0x7f070020;
        public static final int nloginresource_img_description_title_img = 0x7f070018;
        public static final int nloginresource_logoutpopup_confirm_msg_desc = 0x7f07006c;
        public static final int nloginresource_logoutpopup_confirm_msg_detail_id = 0x7f07006b;
        public static final int nloginresource_logoutpopup_confirm_msg_title = 0x7f07006a;
        public static final int nloginresource_network_state_not_available = 0x7f070014;
        public static final int nloginresource_otln_help_url = 0x7f070087;
        public static final int nloginresource_otn_error_wrong_auth = 0x7f070054;
        public static final int nloginresource_otn_need_session = 0x7f070015;
        public static final int nloginresource_otntop_description_title1 = 0x7f070031;
        public static final int nloginresource_otntop_description_title2 = 0x7f070032;
        public static final int nloginresource_otp_help_url = 0x7f070086;
        public static final int nloginresource_otp_top_description_title1 = 0x7f070044;
        public static final int nloginresource_otp_top_description_title2 = 0x7f070045;
        public static final int nloginresource_pw_found_url = 0x7f070089;
        public static final int nloginresource_signin_error_input_password = 0x7f070053;
        public static final int nloginresource_signin_error_input_username = 0x7f070052;
        public static final int nloginresource_signin_groupid_login = 0x7f07005c;
        public static final int nloginresource_signin_id_forgot = 0x7f070059;
        public static final int nloginresource_signin_info_default_id = 0x7f070055;
        public static final int nloginresource_signin_info_is_onlyloginid = 0x7f070056;
        public static final int nloginresource_signin_keyboard_close = 0x7f070067;
        public static final int nloginresource_signin_keyboard_open = 0x7f070066;
        public static final int nloginresource_signin_keyboard_switch_ko = 0x7f070069;
        public static final int nloginresource_signin_keyboard_switch_sp = 0x7f070068;
        public static final int nloginresource_signin_pw_forgot = 0x7f07005a;
        public static final int nloginresource_signin_signup = 0x7f07005b;
        public static final int nloginresource_signin_simple_desc_bottom = 0x7f070074;
        public static final int nloginresource_signin_simple_login_other = 0x7f070073;
        public static final int nloginresource_signup_url = 0x7f07008a;
        public static final int no = 0x7f070093;
        public static final int no_deleted_applist = 0x7f070102;
        public static final int no_download_applist = 0x7f0700fe;
        public static final int no_download_applist_filter = 0x7f070100;
        public static final int no_download_applist_filter_messsage = 0x7f070101;
        public static final int no_download_applist_message = 0x7f0700ff;
        public static final int no_update_applist = 0x7f0700fd;
        public static final int notice_close = 0x7f07012e;
        public static final int notice_dont_show_agin_text = 0x7f07012d;
        public static final int notice_list_check_details_by_button = 0x7f07016c;
        public static final int notice_list_show_details = 0x7f070169;
        public static final int notice_list_upadte_latest_version = 0x7f07016a;
        public static final int notice_list_using_latest_version = 0x7f07016b;
        public static final int notice_msg_no_items = 0x7f07015f;
        public static final int notice_msg_please_wait = 0x7f070160;
        public static final int notice_name = 0x7f07012c;
        public static final int notice_popup_cancel = 0x7f070162;
        public static final int notice_popup_error_network = 0x7f070167;
        public static final int notice_popup_error_server_api = 0x7f070168;
        public static final int notice_popup_event_go = 0x7f070164;
        public static final int notice_popup_go = 0x7f070163;
        public static final int notice_popup_later = 0x7f070165;
        public static final int notice_popup_ok = 0x7f070161;
        public static final int notice_popup_update_now = 0x7f070166;
        public static final int notice_promotion_text = 0x7f070132;
        public static final int notice_type_event = 0x7f07015e;
        public static final int notice_type_normal = 0x7f07015c;
        public static final int notice_type_update = 0x7f07015d;
        public static final int notiice_close = 0x7f07015b;
        public static final int notiice_dont_show_agin_text = 0x7f07015a;
        public static final int nw_fail_dialog_message = 0x7f0700b6;
        public static final int nw_fail_dialog_title = 0x7f0700b5;
        public static final int ok = 0x7f070091;
        public static final int paid_app_download_button_text = 0x7f0700ef;
        public static final int permission_account = 0x7f07013d;
        public static final int permission_battery = 0x7f07013e;
        public static final int permission_calendar = 0x7f07013c;
        public static final int permission_call = 0x7f070138;
        public static final int permission_contact = 0x7f07013b;
        public static final int permission_description_account = 0x7f070146;
        public static final int permission_description_battery = 0x7f070147;
        public static final int permission_description_calendar = 0x7f070145;
        public static final int permission_description_call = 0x7f070141;
        public static final int permission_description_contact = 0x7f070144;
        public static final int permission_description_location = 0x7f070143;
        public static final int permission_description_message = 0x7f070142;
        public static final int permission_description_network = 0x7f070149;
        public static final int permission_description_system = 0x7f070148;
        public static final int permission_location = 0x7f07013a;
        public static final int permission_message = 0x7f070139;
        public static final int permission_network = 0x7f070140;
        public static final int permission_system = 0x7f07013f;
        public static final int photo_album = 0x7f0700ab;
        public static final int pmtime = 0x7f0700b0;
        public static final int qrcode = 0x7f07008e;
        public static final int re_install_app_download_button_text = 0x7f0700f0;
        public static final int remove_all = 0x7f07009f;
        public static final int reset = 0x7f0700ae;
        public static final int retry = 0x7f070096;
        public static final int retry_select = 0x7f070098;
        public static final int saturday = 0x7f0700a8;
        public static final int save = 0x7f070097;
        public static final int search = 0x7f0700a0;
        public static final int setup_infomation = 0x7f0700c1;
        public static final int setup_invite_code_not_login_string = 0x7f0700bc;
        public static final int setup_invite_code_string = 0x7f0700bb;
        public static final int setup_logininfo = 0x7f0700ba;
        public static final int setup_programinfo = 0x7f0700c0;
        public static final int setup_wallpaper = 0x7f0700bd;
        public static final int setup_wallpaper_add_shortcut = 0x7f0700be;
        public static final int setup_wallpaper_add_shortcut_detail = 0x7f0700bf;
        public static final int slide_smartphonecare_guide = 0x7f0700c7;
        public static final int slide_smartphonecare_memory_status = 0x7f0700c8;
        public static final int slide_smartphonecare_storage_desc = 0x7f0700c6;
        public static final int special_update_delete = 0x7f0700f7;
        public static final int special_update_description = 0x7f0700f6;
        public static final int special_update_guide = 0x7f0700f9;
        public static final int special_update_listbar_title = 0x7f0700fb;
        public static final int special_update_listbar_title_small = 0x7f0700fc;
        public static final int special_update_popup_install = 0x7f0700fa;
        public static final int special_update_popup_title = 0x7f0700f8;
        public static final int spinner_prompt = 0x7f07012f;
        public static final int stop_all_backup_download = 0x7f070124;
        public static final int stop_all_update = 0x7f0700f5;
        public static final int stop_service_app = 0x7f070137;
        public static final int sunday = 0x7f0700a2;
        public static final int telephony_error_message = 0x7f0700b3;
        public static final int telephony_error_title = 0x7f0700b2;
        public static final int thursday = 0x7f0700a6;
        public static final int to_home = 0x7f0700a9;
        public static final int tuesday = 0x7f0700a4;
        public static final int updateAndInstall = 0x7f07014e;
        public static final int update_app_download_button_text = 0x7f0700f1;
        public static final int update_notification_count = 0x7f070135;
        public static final int update_tab_text = 0x7f07014d;
        public static final int upgrade_dialog_body = 0x7f07016e;
        public static final int upgrade_dialog_button_no = 0x7f070170;
        public static final int upgrade_dialog_button_yes = 0x7f07016f;
        public static final int upgrade_dialog_low_version = 0x7f070173;
        public static final int upgrade_dialog_title = 0x7f07016d;
        public static final int upgrade_error_body = 0x7f070171;
        public static final int upgrade_error_button = 0x7f070172;
        public static final int voice = 0x7f07008f;
        public static final int wednesday = 0x7f0700a5;
        public static final int wifi_afternoon = 0x7f070151;
        public static final int wifi_midnight = 0x7f070153;
        public static final int wifi_morning = 0x7f070150;
        public static final int wifi_night = 0x7f070152;
        public static final int wifi_update_text = 0x7f07014f;
        public static final int yes = 0x7f070092;
    }

    public static final class raw {
        public static final int license_android = 0x7f060000;
    }
    
    public static final class menu {
        public static final int option_menu = 0x7f0d0000;
    }


    public static final class layout {
        public static final int add_shortcut_dialog_item_layout=0x7f030000;
        public static final int add_shortcut_dialog_layout=0x7f030001;
        public static final int add_shortcut_item_layout=0x7f030002;
        public static final int add_shortcut_layout=0x7f030003;
        public static final int app_end_body_webview=0x7f030004;
        public static final int app_end_header_container=0x7f030005;
        public static final int app_end_header_overlay=0x7f030006;
        public static final int app_end_webview_container=0x7f030007;
        public static final int app_recommendation_dialog_item_layout=0x7f030008;
        public static final int app_recommendation_dialog_layout=0x7f030009;
        public static final int appmanager_permission_dialog_layout=0x7f03000a;
        public static final int appmanager_permission_dialog_list_item=0x7f03000b;
        public static final int appmanager_permission_group_view=0x7f03000c;
        public static final int appmanager_permission_item_view=0x7f03000d;
        public static final int appmanager_permission_view=0x7f03000e;
        public static final int appmanager_root_view=0x7f03000f;
        public static final int appmngr_category_child_footer=0x7f030010;
        public static final int appmngr_category_child_item=0x7f030011;
        public static final int appmngr_category_footer_loading_progress=0x7f030012;
        public static final int appmngr_category_group_item=0x7f030013;
        public static final int appmngr_category_header_graph_view=0x7f030014;
        public static final int appmngr_category_view=0x7f030015;
        public static final int appmngr_checkbox_layout=0x7f030016;
        public static final int appmngr_deleted_applist_view=0x7f030017;
        public static final int appmngr_header_graph_view=0x7f030018;
        public static final int appmngr_layout=0x7f030019;
        public static final int appmngr_list=0x7f03001a;
        public static final int appmngr_list_item=0x7f03001b;
        public static final int appmngr_list_item_deleted=0x7f03001c;
        public static final int appmngr_spinner_dropdown_item=0x7f03001d;
        public static final int appmngr_spinner_item=0x7f03001e;
        public static final int appmngr_summary=0x7f03001f;
        public static final int appmngr_tab_view=0x7f030020;
        public static final int appmngr_total_applist_view=0x7f030021;
        public static final int appsore_event_code_iput_layout=0x7f030022;
        public static final int appstore_auto_completion_list=0x7f030023;
        public static final int appstore_backup=0x7f030024;
        public static final int appstore_backup_installed_item=0x7f030025;
        public static final int appstore_backup_list_grid=0x7f030026;
        public static final int appstore_backup_list_head_installed=0x7f030027;
        public static final int appstore_backup_list_head_naver_appstore=0x7f030028;
        public static final int appstore_backup_list_head_other_market=0x7f030029;
        public static final int appstore_backup_naver_appstore_item=0x7f03002a;
        public static final int appstore_backup_naver_appstore_item_list=0x7f03002b;
        public static final int appstore_common_titlebar=0x7f03002c;
        public static final int appstore_download_manager_downloading_fragment=0x7f03002d;
        public static final int appstore_download_manager_listitem=0x7f03002e;
        public static final int appstore_download_manager_noitem=0x7f03002f;
        public static final int appstore_endpage_app_category_titlebar=0x7f030030;
        public static final int appstore_endpage_game_category_titlebar=0x7f030031;
        public static final int appstore_endpage_theme_category_titlebar=0x7f030032;
        public static final int appstore_event_layout=0x7f030033;
        public static final int appstore_gnb_lnb_snb=0x7f030034;
        public static final int appstore_iap_coupon=0x7f030035;
        public static final int appstore_iap_coupon_default=0x7f030036;
        public static final int appstore_iap_detail=0x7f030037;
        public static final int appstore_iap_seller_info=0x7f030038;
        public static final int appstore_iap_webview=0x7f030039;
        public static final int appstore_my_download_list=0x7f03003a;
        public static final int appstore_my_list=0x7f03003b;
        public static final int appstore_my_update_install_list=0x7f03003c;
        public static final int appstore_option_menu=0x7f03003d;
        public static final int appstore_option_menu_item=0x7f03003e;
        public static final int appstore_search=0x7f03003f;
        public static final int appstore_update_notification=0x7f030040;
        public static final int appstore_update_notification_child_app_icon=0x7f030041;
        public static final int appstore_update_notification_child_ellipsis=0x7f030042;
        public static final int backup_dialog_layout=0x7f030043;
        public static final int common_progress_button_layout=0x7f030044;
        public static final int common_simple_progress=0x7f030045;
        public static final int common_template_titleviewbase=0x7f030046;
        public static final int common_webview=0x7f030047;
        public static final int event_message_box_yesno=0x7f030048;
        public static final int layout_action_button_bar=0x7f030049;
        public static final int layout_app_manager_more=0x7f03004a;
        public static final int layout_minibrowser_progress=0x7f03004b;
        public static final int layout_minibrowser_toolbar=0x7f03004c;
        public static final int layout_minibrowser_toolbar2=0x7f03004d;
        public static final int layout_naver_center=0x7f03004e;
        public static final int layout_titlebar=0x7f03004f;
        public static final int like_list=0x7f030050;
        public static final int like_list_footer=0x7f030051;
        public static final int like_list_view=0x7f030052;
        public static final int like_listitem=0x7f030053;
        public static final int my_title=0x7f030054;
        public static final int naver_login_samples=0x7f030055;
        public static final int naver_notice_archive_activity=0x7f030056;
        public static final int naver_notice_archive_detail_activity=0x7f030057;
        public static final int naver_notice_archive_list_item=0x7f030058;
        public static final int naver_notice_event_toolbar=0x7f030059;
        public static final int naver_notice_minibrowser_toolbar2=0x7f03005a;
        public static final int naver_notice_top_green_bar=0x7f03005b;
        public static final int naver_notice_top_option_common=0x7f03005c;
        public static final int naver_notice_web=0x7f03005d;
        public static final int naver_notice_webview_layout=0x7f03005e;
        public static final int naver_notice_webview_layout2=0x7f03005f;
        public static final int naver_notice_webview_page=0x7f030060;
        public static final int navernoticeweb=0x7f030061;
        public static final int nloginglobal_browser_view=0x7f030062;
        public static final int nloginresource_activity_otnlogin_help=0x7f030063;
        public static final int nloginresource_activity_otnlogin_num_view=0x7f030064;
        public static final int nloginresource_activity_otp_help=0x7f030065;
        public static final int nloginresource_activity_otp_view=0x7f030066;
        public static final int nloginresource_activity_signin_info=0x7f030067;
        public static final int nloginresource_activity_simple_id_add=0x7f030068;
        public static final int nloginresource_activity_simple_signin=0x7f030069;
        public static final int nloginresource_commonlayout_simple_id_list=0x7f03006a;
        public static final int nloginresource_commonlayout_title=0x7f03006b;
        public static final int nloginresource_commonlayout_title_with_close_btn=0x7f03006c;
        public static final int nloginresource_dialog_logout=0x7f03006d;
        public static final int nloginresource_listview_row_simple_id=0x7f03006e;
        public static final int nloginresource_view_btn_login_otherid=0x7f03006f;
        public static final int nloginresource_view_checkbox_with_textview=0x7f030070;
        public static final int nloginresource_view_copyright=0x7f030071;
        public static final int nloginresource_view_editview=0x7f030072;
        public static final int nloginresource_view_found_and_join=0x7f030073;
        public static final int nloginresource_view_keyboard=0x7f030074;
        public static final int nloginresource_view_sign_in_error=0x7f030075;
        public static final int nloginresource_view_simpleid_description=0x7f030076;
        public static final int nstore_app_end_subpage=0x7f030077;
        public static final int nstore_append_detail=0x7f030078;
        public static final int nstore_append_screenshot=0x7f030079;
        public static final int nstore_applist_bar_layout=0x7f03007a;
        public static final int nstore_applist_download_listitem=0x7f03007b;
        public static final int nstore_banner_event_view=0x7f03007c;
        public static final int nstore_category_subpage=0x7f03007d;
        public static final int nstore_common_end_page=0x7f03007e;
        public static final int nstore_coupon_page=0x7f03007f;
        public static final int nstore_empty_home=0x7f030080;
        public static final int nstore_error_page=0x7f030081;
        public static final int nstore_license_info_view=0x7f030082;
        public static final int nstore_main=0x7f030083;
        public static final int nstore_mileage_join_select_view=0x7f030084;
        public static final int nstore_my_application_view=0x7f030085;
        public static final int nstore_my_event=0x7f030086;
        public static final int nstore_my_menu=0x7f030087;
        public static final int nstore_my_naver_appcenter_view=0x7f030088;
        public static final int nstore_myapps_download_bar_layout=0x7f030089;
        public static final int nstore_myapps_download_listitem=0x7f03008a;
        public static final int nstore_myapps_no_item_view=0x7f03008b;
        public static final int nstore_myapps_subpage=0x7f03008c;
        public static final int nstore_myapps_update_listview=0x7f03008d;
        public static final int nstore_navercenter_no_item_view=0x7f03008e;
        public static final int nstore_pager=0x7f03008f;
        public static final int nstore_personal_view=0x7f030090;
        public static final int nstore_profile_view=0x7f030091;
        public static final int nstore_program_info_view=0x7f030092;
        public static final int nstore_search_background_view=0x7f030093;
        public static final int nstore_search_result_panel=0x7f030094;
        public static final int nstore_search_subpage=0x7f030095;
        public static final int nstore_setting_view=0x7f030096;
        public static final int nstore_setting_wifi_time_check_layout=0x7f030097;
        public static final int nstore_smartcare_view=0x7f030098;
        public static final int nstore_star_dialog_activity=0x7f030099;
        public static final int nstore_star_dialog_view=0x7f03009a;
        public static final int nstore_star_progress_big=0x7f03009b;
        public static final int nstore_star_progress_blue=0x7f03009c;
        public static final int nstore_star_progress_small=0x7f03009d;
        public static final int nstore_subpage=0x7f03009e;
        public static final int nstore_suggest_list_delete_history=0x7f03009f;
        public static final int nstore_suggest_list_item=0x7f0300a0;
        public static final int nstore_titlebar_page=0x7f0300a1;
        public static final int nstore_updatelist_listitem=0x7f0300a2;
        public static final int nstore_web_loading_progress=0x7f0300a3;
        public static final int otp_login_samples=0x7f0300a4;
        public static final int push_custom_view=0x7f0300a5;
        public static final int push_noti_full_popup_page=0x7f0300a6;
        public static final int push_noti_popup_page=0x7f0300a7;
        public static final int search_spinner_text_style=0x7f0300a8;
        public static final int status_bar_ongoing_download_notification=0x7f0300a9;
        public static final int support_test_api=0x7f0300aa;
        public static final int test=0x7f0300ab;
        public static final int top_option_common=0x7f0300ac;
        public static final int webview=0x7f0300ad;
        public static final int wheel_text=0x7f0300ae;
    }
    public static final class id {
        public static final int BodyLayout=0x7f0c01b2;
        public static final int HeadLayout=0x7f0c01b0;
        public static final int MainLayout=0x7f0c01af;
        public static final int TailLayout=0x7f0c01b1;
        public static final int TitleBar=0x7f0c01d6;
        public static final int TitleRButton=0x7f0c01d7;
        public static final int TitleText=0x7f0c01d8;
        public static final int action_all=0x7f0c01c6;
        public static final int action_bar=0x7f0c00e3;
        public static final int action_button=0x7f0c01c5;
        public static final int action_checkbox=0x7f0c01c3;
        public static final int action_count=0x7f0c01c7;
        public static final int action_share=0x7f0c01c4;
        public static final int add_shortcut_add=0x7f0c001a;
        public static final int add_shortcut_dialog_check=0x7f0c0014;
        public static final int add_shortcut_dialog_icon=0x7f0c0012;
        public static final int add_shortcut_dialog_name=0x7f0c0013;
        public static final int add_shortcut_icon=0x7f0c0018;
        public static final int add_shortcut_name=0x7f0c0019;
        public static final int add_shortcut_popup_cancel=0x7f0c0017;
        public static final int add_shortcut_popup_confirm=0x7f0c0016;
        public static final int add_shortcut_popup_list=0x7f0c0015;
        public static final int allCheckArea=0x7f0c00f3;
        public static final int allInstalledMessage=0x7f0c00f6;
        public static final int all_list_line=0x7f0c00ab;
        public static final int all_list_tab=0x7f0c00aa;
        public static final int app=0x7f0c036d;
        public static final int appIcon=0x7f0c036e;
        public static final int appInfoLayout=0x7f0c00fe;
        public static final int app_category=0x7f0c026c;
        public static final int app_categoryButton=0x7f0c013c;
        public static final int app_categoryPopularButton=0x7f0c011a;
        public static final int app_categoryRecentButton=0x7f0c011b;
        public static final int app_categorySNBLayout=0x7f0c0119;
        public static final int app_category_text=0x7f0c026b;
        public static final int app_content_layout=0x7f0c0020;
        public static final int app_date=0x7f0c00b5;
        public static final int app_grade=0x7f0c026e;
        public static final int app_grade_text=0x7f0c026d;
        public static final int app_icon=0x7f0c0077;
        public static final int app_inner_inapp=0x7f0c0258;
        public static final int app_layout=0x7f0c0074;
        public static final int app_line=0x7f0c00b4;
        public static final int app_mustButton=0x7f0c013b;
        public static final int app_must_mustButton=0x7f0c014b;
        public static final int app_must_snb_layout=0x7f0c014a;
        public static final int app_must_themeButton=0x7f0c014c;
        public static final int app_name=0x7f0c007a;
        public static final int app_popularButton=0x7f0c013a;
        public static final int app_popular_bestSalesButton=0x7f0c0147;
        public static final int app_popular_hotIssueButton=0x7f0c0148;
        public static final int app_popular_hotIssueButtonText=0x7f0c0149;
        public static final int app_popular_newButton=0x7f0c0146;
        public static final int app_popular_popularButton=0x7f0c0145;
        public static final int app_popular_snb_layout=0x7f0c0144;
        public static final int app_recommendButton=0x7f0c0139;
        public static final int app_size=0x7f0c007c;
        public static final int app_size_text=0x7f0c0269;
        public static final int app_version=0x7f0c007b;
        public static final int appcenterButton=0x7f0c012e;
        public static final int appcenterLNBLayout=0x7f0c0138;
        public static final int append_company=0x7f0c025f;
        public static final int append_company_arrow=0x7f0c0260;
        public static final int append_crawling_icon=0x7f0c0265;
        public static final int append_download_button=0x7f0c0263;
        public static final int append_download_text=0x7f0c0264;
        public static final int append_screenshot_pager=0x7f0c0271;
        public static final int append_thumnail=0x7f0c0270;
        public static final int append_thumnail_frame=0x7f0c026f;
        public static final int append_title=0x7f0c025c;
        public static final int append_title1=0x7f0c025d;
        public static final int application_backup_layout=0x7f0c029e;
        public static final int application_download_layout=0x7f0c029c;
        public static final int application_naver_downloadcenter_layout=0x7f0c02bb;
        public static final int application_root_layout=0x7f0c0298;
        public static final int application_update_count=0x7f0c029b;
        public static final int application_update_layout=0x7f0c0299;
        public static final int applist_bar_count=0x7f0c0274;
        public static final int applist_bar_layout=0x7f0c0272;
        public static final int applist_bar_title=0x7f0c0273;
        public static final int applist_item=0x7f0c027b;
        public static final int applist_linearLayout1=0x7f0c0281;
        public static final int applist_multi_bar=0x7f0c027a;
        public static final int applist_progress=0x7f0c0282;
        public static final int applist_released_date=0x7f0c027f;
        public static final int applist_size=0x7f0c0280;
        public static final int applist_tail=0x7f0c0284;
        public static final int applist_thumnail=0x7f0c027c;
        public static final int applist_title=0x7f0c027d;
        public static final int applist_version_name=0x7f0c027e;
        public static final int appmanager_hader_graph_root_layout=0x7f0c00a8;
        public static final int appmanager_more_applist=0x7f0c01cd;
        public static final int appmanager_more_tab_area=0x7f0c01ca;
        public static final int appmanager_more_tab_category=0x7f0c01cb;
        public static final int appmanager_more_tab_permission=0x7f0c01cc;
        public static final int appmanager_root_layout=0x7f0c0058;
        public static final int appmngr_appinfo_layer=0x7f0c0078;
        public static final int appmngr_button_layer=0x7f0c0079;
        public static final int appmngr_checkbox=0x7f0c009e;
        public static final int appmngr_child_list_item=0x7f0c0075;
        public static final int appmngr_child_list_items=0x7f0c0076;
        public static final int appmngr_label=0x7f0c009f;
        public static final int appmngr_list=0x7f0c00a9;
        public static final int appmngr_list_item=0x7f0c00b3;
        public static final int appmngr_progress=0x7f0c0059;
        public static final int appmngr_summary=0x7f0c00b7;
        public static final int appstoreMyButton=0x7f0c012a;
        public static final int arrow_icon=0x7f0c0089;
        public static final int backUpButton=0x7f0c00d5;
        public static final int back_btn=0x7f0c0108;
        public static final int back_gradation=0x7f0c0023;
        public static final int back_item_left_height_line=0x7f0c00fd;
        public static final int back_item_right_height_line=0x7f0c0105;
        public static final int backupBGLayout=0x7f0c00ca;
        public static final int backupButtonText=0x7f0c00d6;
        public static final int backupContact=0x7f0c00d7;
        public static final int backupContactImage=0x7f0c00d8;
        public static final int backupContactText=0x7f0c00d9;
        public static final int backupDeviceName=0x7f0c00d3;
        public static final int backupDialogClose=0x7f0c01a7;
        public static final int backupDialogContact=0x7f0c01a8;
        public static final int backupDialogContactText=0x7f0c01a9;
        public static final int backupDialogNDrive=0x7f0c01ab;
        public static final int backupDialogNDriveText=0x7f0c01ac;
        public static final int backupDialogTitle=0x7f0c01a6;
        public static final int backupFile=0x7f0c00da;
        public static final int backupFileImage=0x7f0c00db;
        public static final int backupFileText=0x7f0c00dc;
        public static final int backupListArea=0x7f0c00dd;
        public static final int backupListGridView=0x7f0c00ec;
        public static final int backupListTab=0x7f0c00cd;
        public static final int backupListTotalCount=0x7f0c00de;
        public static final int backupListViewWithinGridView=0x7f0c00e2;
        public static final int backupMenuTab=0x7f0c00cb;
        public static final int backupPopupLine=0x7f0c01aa;
        public static final int backupViewLayout=0x7f0c00ce;
        public static final int backup_group_left_line=0x7f0c00f2;
        public static final int backup_group_right_line=0x7f0c00f9;
        public static final int backup_installed_app_icon=0x7f0c00e9;
        public static final int backup_installed_app_name=0x7f0c00ea;
        public static final int backup_installed_head=0x7f0c00ed;
        public static final int backup_installed_item=0x7f0c00e8;
        public static final int backup_item_last_margin=0x7f0c0106;
        public static final int backup_list_grid_view=0x7f0c00eb;
        public static final int backup_list_other_market_head=0x7f0c00fb;
        public static final int backup_naver_appstore_app_icon=0x7f0c00ff;
        public static final int backup_naver_appstore_app_name=0x7f0c0100;
        public static final int backup_naver_appstore_checkbox=0x7f0c0101;
        public static final int backup_naver_appstore_item=0x7f0c00fc;
        public static final int backup_progress_button=0x7f0c0104;
        public static final int backup_progressbar=0x7f0c00e7;
        public static final int backup_restore_category_margin=0x7f0c00ee;
        public static final int backup_restore_category_margin_bottom=0x7f0c00ef;
        public static final int backup_restore_group_bottom_line=0x7f0c00fa;
        public static final int backup_restore_group_top_line=0x7f0c00f1;
        public static final int backup_thumbnail=0x7f0c029f;
        public static final int bannerButton=0x7f0c0287;
        public static final int bannerClose=0x7f0c0285;
        public static final int bannerText=0x7f0c0286;
        public static final int body=0x7f0c02fa;
        public static final int bodyPanel=0x7f0c0189;
        public static final int bottom=0x7f0c0007;
        public static final int bottomToTop=0x7f0c0001;
        public static final int btn_cookie=0x7f0c0364;
        public static final int btn_friend_invite=0x7f0c00c3;
        public static final int btn_go_present_layout=0x7f0c00c8;
        public static final int btn_info_simple=0x7f0c0362;
        public static final int btn_input=0x7f0c00c7;
        public static final int btn_login=0x7f0c0361;
        public static final int btn_logout=0x7f0c0363;
        public static final int btn_my_code_copy=0x7f0c00c2;
        public static final int button_jumpto_list=0x7f0c033b;
        public static final int button_refresh_memory=0x7f0c033f;
        public static final int button_use=0x7f0c0342;
        public static final int category_child_footer_item1=0x7f0c0061;
        public static final int category_child_footer_item2=0x7f0c0067;
        public static final int category_child_footer_item3=0x7f0c006d;
        public static final int category_child_footer_layout=0x7f0c005a;
        public static final int category_description=0x7f0c0088;
        public static final int category_free=0x7f0c0288;
        public static final int category_item=0x7f0c0086;
        public static final int category_loading_layout=0x7f0c0080;
        public static final int category_mik=0x7f0c028a;
        public static final int category_pay=0x7f0c0289;
        public static final int category_progress=0x7f0c009c;
        public static final int category_root=0x7f0c0099;
        public static final int category_sort=0x7f0c028b;
        public static final int category_sort_text=0x7f0c028c;
        public static final int category_thumnail=0x7f0c0085;
        public static final int category_thumnail_layout=0x7f0c0084;
        public static final int category_title=0x7f0c0087;
        public static final int centerButtonLayout=0x7f0c012b;
        public static final int centerSeperateLine=0x7f0c012d;
        public static final int centerType=0x7f0c019b;
        public static final int checkbox_sort_deleted=0x7f0c00a1;
        public static final int checkbox_sort_deleted_korean=0x7f0c00a2;
        public static final int checkbox_sort_installed=0x7f0c00af;
        public static final int checkbox_sort_korean=0x7f0c00b1;
        public static final int checkbox_sort_size=0x7f0c00b0;
        public static final int circle_memory=0x7f0c033d;
        public static final int circle_memory_layout=0x7f0c033c;
        public static final int circle_storage=0x7f0c008a;
        public static final int circle_storage_count=0x7f0c008b;
        public static final int circle_storage_layout=0x7f0c0339;
        public static final int circle_storage_text=0x7f0c008c;
        public static final int closeButton=0x7f0c0346;
        public static final int commonTitleBar=0x7f0c028d;
        public static final int couponArea=0x7f0c0173;
        public static final int couponBodyPanel=0x7f0c028f;
        public static final int couponDesc=0x7f0c0151;
        public static final int couponDescArea=0x7f0c014f;
        public static final int couponDiscountCurrency=0x7f0c0158;
        public static final int couponDiscountDesc=0x7f0c0152;
        public static final int couponDiscountPrice=0x7f0c0157;
        public static final int couponExpire=0x7f0c0153;
        public static final int couponExpireDigit=0x7f0c0154;
        public static final int couponExpireString=0x7f0c0155;
        public static final int couponFooter=0x7f0c0176;
        public static final int couponItem=0x7f0c014d;
        public static final int couponLabel1=0x7f0c0174;
        public static final int couponList=0x7f0c0175;
        public static final int couponNoButton=0x7f0c015a;
        public static final int couponPriceInfoArea=0x7f0c0156;
        public static final int couponSelectButton=0x7f0c014e;
        public static final int couponTitle=0x7f0c0150;
        public static final int defaultCouponItem=0x7f0c0159;
        public static final int defaultSubTab=0x7f0c02ea;
        public static final int default_my_code_text=0x7f0c00c1;
        public static final int default_text=0x7f0c00c6;
        public static final int deleteButton=0x7f0c007f;
        public static final int delete_list_clear_button_layout=0x7f0c00a3;
        public static final int deleted_list_line=0x7f0c00ad;
        public static final int deleted_list_tab=0x7f0c00ac;
        public static final int deleted_sort_area=0x7f0c00a0;
        public static final int description=0x7f0c0371;
        public static final int device_id_edit=0x7f0c0372;
        public static final int dicounted2AppButton=0x7f0c02f3;
        public static final int dicountedAppButton=0x7f0c02ef;
        public static final int down_thumbnail=0x7f0c029d;
        public static final int downloadManagerListButton=0x7f0c0296;
        public static final int download_bar_all_download=0x7f0c02bf;
        public static final int download_bar_count=0x7f0c02be;
        public static final int download_bar_period=0x7f0c02c0;
        public static final int download_bar_period_text=0x7f0c02c1;
        public static final int download_bar_title=0x7f0c02bd;
        public static final int download_filter_free=0x7f0c0188;
        public static final int download_filter_pay=0x7f0c0187;
        public static final int download_manager_deletebutton=0x7f0c0115;
        public static final int download_manager_downloading_info_area=0x7f0c0111;
        public static final int download_manager_downloading_progress=0x7f0c0112;
        public static final int download_manager_downloading_size=0x7f0c0113;
        public static final int download_manager_item=0x7f0c010e;
        public static final int download_manager_item_tail=0x7f0c0118;
        public static final int download_manager_progress=0x7f0c0117;
        public static final int download_manager_size=0x7f0c0114;
        public static final int download_manager_thumnail=0x7f0c010f;
        public static final int download_manager_title=0x7f0c0110;
        public static final int download_tab_all=0x7f0c0184;
        public static final int download_tab_area=0x7f0c0183;
        public static final int download_tab_deleted=0x7f0c0185;
        public static final int downloading_background_layout=0x7f0c0102;
        public static final int downloading_listView=0x7f0c010d;
    }


    public static final class drawable {
        public static final int download_manager_list_cancel_press=0x7f0200e9;
        public static final int downloadlist_empty_arrow=0x7f0200ea;
        public static final int ev_btn_x=0x7f0200eb;
        public static final int ev_ic=0x7f0200ec;
        public static final int ev_popup=0x7f0200ed;
        public static final int ev_popup_btn01=0x7f0200ee;
        public static final int ev_popup_btn02=0x7f0200ef;
        public static final int ev_t_popup01=0x7f0200f0;
        public static final int ev_t_popup02=0x7f0200f1;
        public static final int event_arrow=0x7f0200f2;
        public static final int event_banner_image=0x7f0200f3;
        public static final int event_invite_btn_close_selector=0x7f0200f4;
        public static final int event_invite_btn_selector=0x7f0200f5;
        public static final int event_invite_input_btn_selector=0x7f0200f6;
        public static final int event_invite_input_edit_selector=0x7f0200f7;
        public static final int event_top_image=0x7f0200f8;
        public static final int fab__gradient=0x7f0200f9;
        public static final int gnb_app_off=0x7f0200fa;
        public static final int gnb_app_on=0x7f0200fb;
        public static final int gnb_apptxt_off=0x7f0200fc;
        public static final int gnb_apptxt_on=0x7f0200fd;
        public static final int gnb_game_off=0x7f0200fe;
        public static final int gnb_game_on=0x7f0200ff;
        public static final int gnb_gametxt_off=0x7f020100;
        public static final int gnb_gametxt_on=0x7f020101;
        public static final int gnb_num=0x7f020102;
        public static final int ic_launcher=0x7f020103;
        public static final int ic_new4=0x7f020104;
        public static final int ic_option01=0x7f020105;
        public static final int ic_option03=0x7f020106;
        public static final int ic_option04=0x7f020107;
        public static final int ic_option08=0x7f020108;
        public static final int ic_share=0x7f020109;
        public static final int ic_sphone_arrowdown=0x7f02010a;
        public static final int ic_sphone_reload=0x7f02010b;
        public static final int icn_back=0x7f02010c;
        public static final int icn_back_blk=0x7f02010d;
        public static final int icn_mov=0x7f02010e;
        public static final int icn_search=0x7f02010f;
        public static final int icn_search_blk=0x7f020110;
        public static final int ico_event_1=0x7f020111;
        public static final int ico_event_2=0x7f020112;
        public static final int ico_n=0x7f020113;
        public static final int ico_off_1=0x7f020114;
        public static final int ico_off_2=0x7f020115;
        public static final int ico_on_1=0x7f020116;
        public static final int ico_on_2=0x7f020117;
        public static final int ico_on_3=0x7f020118;
        public static final int ico_on_4=0x7f020119;
        public static final int icon=0x7f02011a;
        public static final int icon_01=0x7f02011b;
        public static final int icon_02=0x7f02011c;
        public static final int icon_03=0x7f02011d;
        public static final int icon_04=0x7f02011e;
        public static final int icon_05=0x7f02011f;
        public static final int icon_06=0x7f020120;
        public static final int icon_07=0x7f020121;
        public static final int icon_app=0x7f020122;
        public static final int icon_attation=0x7f020123;
        public static final int icon_backup=0x7f020124;
        public static final int icon_backup_btn=0x7f020125;
        public static final int icon_bubble=0x7f020126;
        public static final int icon_cash=0x7f020127;
        public static final int icon_close=0x7f020128;
        public static final int icon_coupon=0x7f020129;
        public static final int icon_down=0x7f02012a;
        public static final int icon_down_done=0x7f02012b;
        public static final int icon_error=0x7f02012c;
        public static final int icon_event=0x7f02012d;
        public static final int icon_google=0x7f02012e;
        public static final int icon_help=0x7f02012f;
        public static final int icon_like=0x7f020130;
        public static final int icon_manage=0x7f020131;
        public static final int icon_mile=0x7f020132;
        public static final int icon_mileage=0x7f020133;
        public static final int icon_naverapp=0x7f020134;
        public static final int icon_new_update=0x7f020135;
        public static final int icon_nothing=0x7f020136;
        public static final int icon_notice=0x7f020137;
        public static final int icon_notices_new=0x7f020138;
        public static final int icon_open=0x7f020139;
        public static final int icon_refresh=0x7f02013a;
        public static final int icon_setting=0x7f02013b;
        public static final int icon_star=0x7f02013c;
        public static final int icon_up=0x7f02013d;
        public static final int icon_update_done=0x7f02013e;
        public static final int image_profile=0x7f02013f;
        public static final int image_profile_default=0x7f020140;
        public static final int input_def=0x7f020141;
        public static final int input_dimmed=0x7f020142;
        public static final int input_press=0x7f020143;
        public static final int install_btn_selector=0x7f020144;
        public static final int large_notification=0x7f020145;
        public static final int layer_top_bg=0x7f020146;
        public static final int like_star_off=0x7f020147;
        public static final int like_star_on=0x7f020148;
        public static final int list_press=0x7f020149;
        public static final int listitem_focus_selector=0x7f02014a;
        public static final int lnb_bg=0x7f02014b;
        public static final int lnb_category_underline=0x7f02014c;
        public static final int lnb_event_underline=0x7f02014d;
        public static final int lnb_new_underline=0x7f02014e;
        public static final int lnb_popular_underline=0x7f02014f;
        public static final int lnb_recommend_underline=0x7f020150;
        public static final int lnb_text_underline_off=0x7f0202e6;
        public static final int lnb_text_underline_on=0x7f0202e5;
        public static final int loding=0x7f020151;
        public static final int logo=0x7f020152;
        public static final int main_dowonloading_selector=0x7f020153;
        public static final int my_button=0x7f020154;
        public static final int my_like_selector=0x7f020155;
        public static final int my_off=0x7f020156;
        public static final int my_on=0x7f020157;
        public static final int mypage_open_guide=0x7f020158;
        public static final int n_logo=0x7f020159;
        public static final int naver_notice_arrow_normal=0x7f02015a;
        public static final int naver_notice_bg_promotion=0x7f02015b;
        public static final int naver_notice_bg_top_01=0x7f02015c;
        public static final int naver_notice_bg_top_green=0x7f02015d;
        public static final int naver_notice_bg_top_green_new=0x7f02015e;
        public static final int naver_notice_body_btn_selector=0x7f02015f;
        public static final int naver_notice_btn02_focus=0x7f020160;
        public static final int naver_notice_btn02_normal=0x7f020161;
        public static final int naver_notice_btn02_select=0x7f020162;
        public static final int naver_notice_btn_focused=0x7f020163;
        public static final int naver_notice_btn_pressed=0x7f020164;
        public static final int naver_notice_ico_event_1=0x7f020165;
        public static final int naver_notice_ico_event_2=0x7f020166;
        public static final int naver_notice_ico_minus=0x7f020167;
        public static final int naver_notice_ico_n=0x7f020168;
        public static final int naver_notice_ico_off_1=0x7f020169;
        public static final int naver_notice_ico_off_2=0x7f02016a;
        public static final int naver_notice_ico_on_1=0x7f02016b;
        public static final int naver_notice_ico_on_2=0x7f02016c;
        public static final int naver_notice_ico_on_3=0x7f02016d;
        public static final int naver_notice_ico_on_4=0x7f02016e;
        public static final int naver_notice_promotion_btn_normal=0x7f02016f;
        public static final int naver_notice_selector_archive_detail=0x7f020170;
        public static final int naver_notice_selector_back_btn=0x7f020171;
        public static final int naver_notice_selector_btn_archive_detail=0x7f020172;
        public static final int naver_notice_selector_close_btn=0x7f020173;
        public static final int naver_notice_selector_fwd_btn=0x7f020174;
        public static final int naver_notice_show_btn_selector=0x7f020175;
        public static final int naver_notice_title_back_btn_selector=0x7f020176;
        public static final int naver_notice_webview_bottom=0x7f020177;
        public static final int naver_notice_webview_progressbar=0x7f020178;
        public static final int new_window=0x7f020179;
        public static final int nloginglobal_authenticator_icon_naver=0x7f02017a;
        public static final int nloginglobal_bg_pattern=0x7f02017b;
        public static final int nloginglobal_btn_bg01=0x7f02017c;
        public static final int nloginglobal_btn_bg01_press=0x7f02017d;
        public static final int nloginglobal_btn_bg05=0x7f02017e;
        public static final int nloginglobal_btn_bg05_press=0x7f02017f;
        public static final int nloginglobal_btn_bg06=0x7f020180;
        public static final int nloginglobal_btn_bg06_press=0x7f020181;
        public static final int nloginglobal_btn_bg12=0x7f020182;
        public static final int nloginglobal_btn_bg12_press=0x7f020183;
        public static final int nloginglobal_btn_bg13=0x7f020184;
        public static final int nloginglobal_btn_bg13_press=0x7f020185;
        public static final int nloginglobal_btn_bg14=0x7f020186;
        public static final int nloginglobal_btn_bg14_press=0x7f020187;
        public static final int nloginglobal_btn_iddel02=0x7f020188;
        public static final int nloginglobal_btn_iddel02_press=0x7f020189;
        public static final int nloginglobal_checkbox_01=0x7f02018a;
        public static final int nloginglobal_checkbox_checked_01=0x7f02018b;
        public static final int nloginglobal_checkbox_checked_disabled_01=0x7f02018c;
        public static final int nloginglobal_checkbox_disabled_01=0x7f02018d;
        public static final int nloginglobal_cursor_default_color=0x7f02018e;
        public static final int nloginglobal_ico_off_1=0x7f02018f;
        public static final int nloginglobal_ico_off_2=0x7f020190;
        public static final int nloginglobal_ico_on_1=0x7f020191;
        public static final int nloginglobal_ico_on_2=0x7f020192;
        public static final int nloginglobal_ico_on_3=0x7f020193;
        public static final int nloginglobal_ico_on_4=0x7f020194;
        public static final int nloginglobal_icon08=0x7f020195;
        public static final int nloginglobal_icon09=0x7f020196;
        public static final int nloginglobal_icon_plus=0x7f020197;
        public static final int nloginglobal_icon_plus_disabled=0x7f020198;
        public static final int nloginglobal_icon_plus_press=0x7f020199;
        public static final int nloginglobal_progress=0x7f02019a;
        public static final int nloginglobal_progress_bg=0x7f02019b;
        public static final int nloginglobal_selector_icon_plus_disabled=0x7f02019c;
        public static final int nloginglobal_selector_icon_plus_enabled=0x7f02019d;
        public static final int nloginglobal_top_bt_basic=0x7f02019e;
        public static final int nloginglobal_top_bt_pressed=0x7f02019f;
        public static final int nloginglobal_txtfiled_01=0x7f0201a0;
        public static final int nloginglobal_txtfiled_01_dim=0x7f0201a1;
        public static final int nloginglobal_txtfiled_01_press=0x7f0201a2;
        public static final int nloginglobal_webview_bottom=0x7f0201a3;
        public static final int nloginresource_btn_check_n_2x=0x7f0201a4;
        public static final int nloginresource_btn_check_s_n_2x=0x7f0201a5;
        public static final int nloginresource_btn_check_s_y_2x=0x7f0201a6;
        public static final int nloginresource_btn_check_y_2x=0x7f0201a7;
        public static final int nloginresource_btn_keyboard_normal_2x=0x7f0201a8;
        public static final int nloginresource_btn_keyboard_press_2x=0x7f0201a9;
        public static final int nloginresource_btn_login_default_back=0x7f0201aa;
        public static final int nloginresource_btn_login_num_back=0x7f0201ab;
        public static final int nloginresource_btn_question_2x=0x7f0201ac;
        public static final int nloginresource_btn_x_2x=0x7f0201ad;
        public static final int nloginresource_img_bi_2x=0x7f0201ae;
        public static final int nloginresource_img_bi_tablet_2x=0x7f0201af;
        public static final int nloginresource_img_blt_2x=0x7f0201b0;
        public static final int nloginresource_img_blt_add_2x=0x7f0201b1;
        public static final int nloginresource_img_choice_dim_2x=0x7f0201b2;
        public static final int nloginresource_img_choice_vital_2x=0x7f0201b3;
        public static final int nloginresource_img_close_2x=0x7f0201b4;
        public static final int nloginresource_img_keyboard_bg_2x=0x7f0201b5;
        public static final int nloginresource_img_keyboard_tab_n_2x=0x7f0201b6;
        public static final int nloginresource_img_keyboard_tab_p_2x=0x7f0201b7;
        public static final int nloginresource_img_prev_2x=0x7f0201b8;
        public static final int nloginresource_img_progress_bottom_2x=0x7f0201b9;
        public static final int nloginresource_img_progress_top_2x=0x7f0201ba;
        public static final int nloginresource_img_visual_2x=0x7f0201bb;
        public static final int nloginresource_input_normal=0x7f0201bc;
        public static final int nloginresource_input_press=0x7f0201bd;
        public static final int nloginresource_mobile_keyboard_2x=0x7f0201be;
        public static final int nloginresource_mobile_keyboard_special_2x=0x7f0201bf;
        public static final int nloginresource_otn_progress=0x7f0201c0;
        public static final int nloginresource_selector_bt_01=0x7f0201c1;
        public static final int nloginresource_selector_bt_iddel=0x7f0201c2;
        public static final int nloginresource_selector_checkbox_01=0x7f0201c3;
        public static final int nloginresource_selector_keyboard_arrow=0x7f0201c4;
        public static final int nloginresource_selector_txtfiled_01=0x7f0201c5;
        public static final int nloginresource_table_bg=0x7f0201c6;
        public static final int nloginresource_table_line=0x7f0201c7;
        public static final int nloginresource_tablet_keyboard_2x=0x7f0201c8;
        public static final int nloginresource_tablet_keyboard_special_2x=0x7f0201c9;
        public static final int noimage=0x7f0201ca;
        public static final int noimage_mypage=0x7f0201cb;
        public static final int noti=0x7f0201cc;
        public static final int notification=0x7f0201cd;
        public static final int ns_banner_bg=0x7f0201ce;
        public static final int ns_banner_bi=0x7f0201cf;
        public static final int ns_banner_btn=0x7f0201d0;
        public static final int ns_banner_close=0x7f0201d1;
        public static final int ns_bg_blank=0x7f0201d2;
        public static final int ns_bg_bubble=0x7f0201d3;
        public static final int ns_bg_bubble_green=0x7f0201d4;
        public static final int ns_bg_home01_highlight=0x7f0201d5;
        public static final int ns_bg_home01_normal=0x7f0201d6;
        public static final int ns_bg_home01_pressed=0x7f0201d7;
        public static final int ns_bg_home02_highlight=0x7f0201d8;
        public static final int ns_bg_home02_normal=0x7f0201d9;
        public static final int ns_bg_home02_prssed=0x7f0201da;
        public static final int ns_bg_list_normal=0x7f0201db;
        public static final int ns_bg_list_pressed=0x7f0201dc;
        public static final int ns_bg_menu=0x7f0201dd;
        public static final int ns_bg_menu_pattern=0x7f0201de;
        public static final int ns_bg_sorting01_highlight=0x7f0201df;
        public static final int ns_bg_sorting01_normal=0x7f0201e0;
        public static final int ns_bg_sorting01_pressed=0x7f0201e1;
        public static final int ns_bg_sorting02_highlight=0x7f0201e2;
        public static final int ns_bg_sorting02_normal=0x7f0201e3;
        public static final int ns_bg_sorting02_pressed=0x7f0201e4;
        public static final int ns_bg_tab=0x7f0201e5;
        public static final int ns_bg_title02=0x7f0201e6;
        public static final int ns_bg_title03=0x7f0201e7;
        public static final int ns_bg_title04=0x7f0201e8;
        public static final int ns_bg_title05=0x7f0201e9;
        public static final int ns_bg_titlebar=0x7f0201ea;
        public static final int ns_bi_appstore=0x7f0201eb;
        public static final int ns_btn_cancel03_pressed=0x7f0201ec;
        public static final int ns_btn_cancel_highlight=0x7f0201ed;
        public static final int ns_btn_cancel_normal=0x7f0201ee;
        public static final int ns_btn_cancel_pressed=0x7f0201ef;
        public static final int ns_btn_end04_dim=0x7f0201f0;
        public static final int ns_btn_end04_highlight=0x7f0201f1;
        public static final int ns_btn_end04_normal=0x7f0201f2;
        public static final int ns_btn_end04_pressed=0x7f0201f3;
        public static final int ns_btn_end05_highlight=0x7f0201f4;
        public static final int ns_btn_end05_normal=0x7f0201f5;
        public static final int ns_btn_end05_pressed=0x7f0201f6;
        public static final int ns_btn_end05_test=0x7f0201f7;
        public static final int ns_btn_home_highlight=0x7f0201f8;
        public static final int ns_btn_home_normal=0x7f0201f9;
        public static final int ns_btn_home_pressed=0x7f0201fa;
        public static final int ns_btn_infor_highlight=0x7f0201fb;
        public static final int ns_btn_infor_normal=0x7f0201fc;
        public static final int ns_btn_infor_pressed=0x7f0201fd;
        public static final int ns_btn_menu_highlight=0x7f0201fe;
        public static final int ns_btn_menu_normal=0x7f0201ff;
        public static final int ns_btn_menu_pressed=0x7f020200;
        public static final int ns_btn_my01_highlight=0x7f020201;
        public static final int ns_btn_my01_normal=0x7f020202;
        public static final int ns_btn_my01_pressed=0x7f020203;
        public static final int ns_btn_my02_highlight=0x7f020204;
        public static final int ns_btn_my02_normal=0x7f020205;
        public static final int ns_btn_my02_pressed=0x7f020206;
        public static final int ns_btn_my03_highlight=0x7f020207;
        public static final int ns_btn_my03_normal=0x7f020208;
        public static final int ns_btn_my03_pressed=0x7f020209;
        public static final int ns_btn_my04_highlight=0x7f02020a;
        public static final int ns_btn_my04_normal=0x7f02020b;
        public static final int ns_btn_my04_pressed=0x7f02020c;
        public static final int ns_btn_my05_dim=0x7f02020d;
        public static final int ns_btn_my05_highlight=0x7f02020e;
        public static final int ns_btn_my05_normal=0x7f02020f;
        public static final int ns_btn_my05_pressed=0x7f020210;
        public static final int ns_btn_my07=0x7f020211;
        public static final int ns_btn_my08=0x7f020212;
        public static final int ns_btn_star_disabled=0x7f020213;
        public static final int ns_btn_star_highlight=0x7f020214;
        public static final int ns_btn_star_normal=0x7f020215;
        public static final int ns_btn_star_pressed=0x7f020216;
        public static final int ns_bubble=0x7f020217;
        public static final int ns_bullet_01=0x7f020218;
        public static final int ns_color_menu_bg=0x7f020219;
        public static final int ns_color_menu_line=0x7f02021a;
        public static final int ns_copyright=0x7f02021b;
        public static final int ns_div_list=0x7f02021c;
        public static final int ns_ic_alert=0x7f02021d;
        public static final int ns_ic_arrow=0x7f02021e;
        public static final int ns_ic_arrow02=0x7f02021f;
        public static final int ns_ic_arrow03=0x7f020220;
        public static final int ns_ic_arrow_03=0x7f020221;
        public static final int ns_ic_arrow_04=0x7f020222;
        public static final int ns_ic_arrow_05=0x7f020223;
        public static final int ns_ic_home01_normal=0x7f020224;
        public static final int ns_ic_home01_pressed=0x7f020225;
        public static final int ns_ic_home02_normal=0x7f020226;
        public static final int ns_ic_home02_prssed=0x7f020227;
        public static final int ns_ic_home03_normal=0x7f020228;
        public static final int ns_ic_home03_prssed=0x7f020229;
        public static final int ns_ic_home04_normal=0x7f02022a;
        public static final int ns_ic_home04_prssed=0x7f02022b;
        public static final int ns_ic_home05__prssed=0x7f02022c;
        public static final int ns_ic_home05_normal=0x7f02022d;
        public static final int ns_ic_menu01=0x7f02022e;
        public static final int ns_ic_menu02=0x7f02022f;
        public static final int ns_ic_menu03=0x7f020230;
        public static final int ns_ic_menu04=0x7f020231;
        public static final int ns_ic_menu05=0x7f020232;
        public static final int ns_ic_menu06=0x7f020233;
        public static final int ns_ic_menu07=0x7f020234;
        public static final int ns_ic_menu08=0x7f020235;
        public static final int ns_ic_menu09=0x7f020236;
        public static final int ns_ic_menu10=0x7f020237;
        public static final int ns_ic_menu11=0x7f020238;
        public static final int ns_ic_menu12=0x7f020239;
        public static final int ns_ic_search03=0x7f02023a;
        public static final int ns_ic_star07=0x7f02023b;
        public static final int ns_lin01=0x7f02023c;
        public static final int ns_lin02=0x7f02023d;
        public static final int ns_lin03=0x7f02023e;
        public static final int ns_selector_bg_coupon=0x7f02023f;
        public static final int ns_selector_bg_default_coupon=0x7f020240;
        public static final int ns_selector_bg_home01=0x7f020241;
        public static final int ns_selector_bg_home02=0x7f020242;
        public static final int ns_selector_bg_list=0x7f020243;
        public static final int ns_selector_bg_sorting01=0x7f020244;
        public static final int ns_selector_bg_sorting02=0x7f020245;
        public static final int ns_selector_btn_end04=0x7f020246;
        public static final int ns_selector_btn_end05=0x7f020247;
        public static final int ns_selector_btn_home=0x7f020248;
        public static final int ns_selector_btn_infor=0x7f020249;
        public static final int ns_selector_btn_menu=0x7f02024a;
        public static final int ns_selector_btn_menu_login=0x7f02024b;
        public static final int ns_selector_btn_my01=0x7f02024c;
        public static final int ns_selector_btn_my02=0x7f02024d;
        public static final int ns_selector_btn_my03=0x7f02024e;
        public static final int ns_selector_btn_my04=0x7f02024f;
        public static final int ns_selector_btn_my05=0x7f020250;
        public static final int ns_selector_btn_star=0x7f020251;
        public static final int ns_selector_custom_alert_btn=0x7f020252;
        public static final int ns_selector_custom_alert_update_btn=0x7f020253;
        public static final int ns_selector_ic_home01=0x7f020254;
        public static final int ns_selector_ic_home02=0x7f020255;
        public static final int ns_selector_ic_home03=0x7f020256;
        public static final int ns_selector_ic_home04=0x7f020257;
        public static final int ns_selector_ic_home05=0x7f020258;
        public static final int ns_selector_tab01=0x7f020259;
        public static final int ns_selector_tab02=0x7f02025a;
        public static final int ns_selector_tab03=0x7f02025b;
        public static final int ns_selector_thumbnail02=0x7f02025c;
        public static final int ns_shadow01=0x7f02025d;
        public static final int ns_shadow02=0x7f02025e;
        public static final int ns_tab01_highlight=0x7f02025f;
        public static final int ns_tab01_normal=0x7f020260;
        public static final int ns_tab01_pressed=0x7f020261;
        public static final int ns_tab02_highlight=0x7f020262;
        public static final int ns_tab02_normal=0x7f020263;
        public static final int ns_tab02_pressed=0x7f020264;
        public static final int ns_tab03_highlight=0x7f020265;
        public static final int ns_tab03_normal=0x7f020266;
        public static final int ns_tab03_pressed=0x7f020267;
        public static final int ns_thumbnail02=0x7f020268;
        public static final int ns_thumbnail02_highlight=0x7f020269;
        public static final int ns_thumbnail02_normal=0x7f02026a;
        public static final int ns_thumbnail02_pressed=0x7f02026b;
        public static final int ns_ver_text=0x7f02026c;
        public static final int number=0x7f02026d;
        public static final int permission_bg=0x7f02026e;
        public static final int permission_black_account=0x7f02026f;
        public static final int permission_black_battery=0x7f020270;
        public static final int permission_black_calendar=0x7f020271;
        public static final int permission_black_call=0x7f020272;
        public static final int permission_black_contact=0x7f020273;
        public static final int permission_black_location=0x7f020274;
        public static final int permission_black_message=0x7f020275;
        public static final int permission_black_network=0x7f020276;
        public static final int permission_black_system=0x7f020277;
        public static final int permission_popup_close=0x7f020278;
        public static final int permission_popup_delete=0x7f020279;
        public static final int permission_white_account=0x7f02027a;
        public static final int permission_white_battery=0x7f02027b;
        public static final int permission_white_calendar=0x7f02027c;
        public static final int permission_white_call = 0x7f02027d;
        public static final int permission_white_contact = 0x7f02027e;
        public static final int permission_white_location = 0x7f02027f;
        public static final int permission_white_message = 0x7f020280;
        public static final int permission_white_network = 0x7f020281;
        public static final int permission_white_system = 0x7f020282;
        public static final int profile_blank = 0x7f020283;
        public static final int push_app_icon = 0x7f020284;
        public static final int push_close = 0x7f020285;
        public static final int push_icon = 0x7f020286;
        public static final int recommendation_popup_bg = 0x7f020287;
        public static final int recommendation_popup_bg_small = 0x7f020288;
        public static final int recommendation_popup_close = 0x7f020289;
        public static final int recommendation_popup_logo = 0x7f02028a;
        public static final int round_box = 0x7f02028b;
        public static final int round_corner_dialog = 0x7f02028c;
        public static final int search_auto_completion_style = 0x7f02028d;
        public static final int search_bar = 0x7f02028e;
        public static final int search_off = 0x7f02028f;
        public static final int search_on = 0x7f020290;
        public static final int searchform = 0x7f020291;
        public static final int selector_btn_naver_notice_archive_detail = 0x7f020292;
        public static final int selector_gnb_appcenter_text = 0x7f020293;
        public static final int selector_gnb_gamecenter_text = 0x7f020294;
        public static final int selector_gnb_my_btn = 0x7f020295;
        public static final int selector_gnb_search_btn = 0x7f020296;
        public static final int selector_lnb_category_underline = 0x7f020297;
        public static final int selector_lnb_event_underline = 0x7f020298;
        public static final int selector_lnb_new_underline = 0x7f020299;
        public static final int selector_lnb_popular_underline = 0x7f02029a;
        public static final int selector_lnb_recommend_underline = 0x7f02029b;
        public static final int selector_lnb_text_underline_bg = 0x7f02029c;
        public static final int selector_my_edit_btn = 0x7f02029d;
        public static final int selector_my_menu_btn = 0x7f02029e;
        public static final int selector_search_end_titlebar = 0x7f02029f;
        public static final int selector_setup_main_big_size_font = 0x7f0202a0;
        public static final int selector_setup_main_small_size_font = 0x7f0202a1;
        public static final int selector_snb_btn = 0x7f0202a2;
        public static final int setting_arrow = 0x7f0202a3;
        public static final int setting_box = 0x7f0202a4;
        public static final int setting_check = 0x7f0202a5;
        public static final int setting_checkbox_selector = 0x7f0202a6;
        public static final int setting_wifi_box = 0x7f0202a7;
        public static final int shortcut_appmanager = 0x7f0202a8;
        public static final int shortcut_backup = 0x7f0202a9;
        public static final int shortcut_list_bottom = 0x7f0202aa;
        public static final int shortcut_list_center = 0x7f0202ab;
        public static final int shortcut_list_top = 0x7f0202ac;
        public static final int slide_bg_list = 0x7f0202ad;
        public static final int slide_bg_list_03 = 0x7f0202ae;
        public static final int slide_bg_list_guild = 0x7f0202af;
        public static final int slide_menu_color_selector = 0x7f0202b0;
        public static final int slide_menu_event_selector = 0x7f0202b1;
        public static final int slide_menu_phonecare_bottom_selector = 0x7f0202b2;
        public static final int slide_menu_phonecare_color_selector = 0x7f0202b3;
        public static final int slide_menu_setting_selector = 0x7f0202b4;
        public static final int slide_menu_smartphone_button_selector = 0x7f0202b5;
        public static final int slide_menu_smartphone_guide_selector = 0x7f0202b6;
        public static final int snb_text_bg_default_color = 0x7f0202e3;
        public static final int snb_text_bg_selected_color = 0x7f0202e4;
        public static final int special_update_bar_detail = 0x7f0202b7;
        public static final int special_update_bar_detail_23 = 0x7f0202b8;
        public static final int special_update_bar_detail_link = 0x7f0202b9;
        public static final int special_update_btn_install = 0x7f0202ba;
        public static final int special_update_btn_selector = 0x7f0202bb;
        public static final int special_update_gift = 0x7f0202bc;
        public static final int star_half = 0x7f0202bd;
        public static final int star_off = 0x7f0202be;
        public static final int star_on = 0x7f0202bf;
        public static final int star_score_empty = 0x7f0202c0;
        public static final int star_score_half = 0x7f0202c1;
        public static final int star_score_one = 0x7f0202c2;
        public static final int star_score_pop_close = 0x7f0202c3;
        public static final int star_score_round_box = 0x7f0202c4;
        public static final int star_score_round_style = 0x7f0202c5;
        public static final int starter_my_banner = 0x7f0202c6;
        public static final int starter_popup_btn = 0x7f0202c7;
        public static final int tab_01 = 0x7f0202c8;
        public static final int tab_02 = 0x7f0202c9;
        public static final int tab_bg = 0x7f0202ca;
        public static final int tab_bg_default = 0x7f0202cb;
        public static final int tab_bg_on = 0x7f0202cc;
        public static final int tab_bg_pressed = 0x7f0202cd;
        public static final int testcolor_1 = 0x7f0202de;
        public static final int testcolor_2 = 0x7f0202df;
        public static final int testcolor_3 = 0x7f0202e0;
        public static final int thumbnail1 = 0x7f0202ce;
        public static final int thumbnail2 = 0x7f0202cf;
        public static final int title_r_button = 0x7f0202d0;
        public static final int toolbar_selbtn_back = 0x7f0202d1;
        public static final int toolbar_selbtn_browser = 0x7f0202d2;
        public static final int toolbar_selbtn_cancel = 0x7f0202d3;
        public static final int toolbar_selbtn_fwd = 0x7f0202d4;
        public static final int top_bg_gra = 0x7f0202d5;
        public static final int top_bg_noimg = 0x7f0202d6;
        public static final int transparent = 0x7f0202e1;
        public static final int update_btn_install = 0x7f0202d7;
        public static final int update_info_arrow = 0x7f0202d8;
        public static final int update_notification_ellipsis = 0x7f0202d9;
        public static final int webview_bottom = 0x7f0202da;
        public static final int webview_progressbar = 0x7f0202db;
        public static final int wheel_bg = 0x7f0202dc;
        public static final int wheel_val = 0x7f0202dd;
        public static final int winesearch_customdialog = 0x7f0202e2;
    }

    public static final class anim {
        public static final int guild_fade_out = 0x7f040000;
        public static final int heart_beat_circle = 0x7f040001;
        public static final int hide_slide_up = 0x7f040002;
        public static final int layout_animation_bottom_to_top_slide = 0x7f040003;
        public static final int layout_animation_hide_slide_up = 0x7f040004;
        public static final int layout_animation_show_slide_down = 0x7f040005;
        public static final int layout_animation_top_to_bottom_slide = 0x7f040006;
        public static final int show_slide_down = 0x7f040007;
        public static final int slide_down = 0x7f040008;
        public static final int slide_in_left = 0x7f040009;
        public static final int slide_in_right = 0x7f04000a;
        public static final int slide_in_up = 0x7f04000b;
        public static final int slide_out_down = 0x7f04000c;
        public static final int slide_out_left = 0x7f04000d;
        public static final int slide_out_right = 0x7f04000e;
        public static final int slide_out_up = 0x7f04000f;
        public static final int slide_up = 0x7f040010;
        public static final int title_bar_enter = 0x7f040011;
        public static final int title_bar_exit = 0x7f040012;
    }
    public static final class array {
        public static final int appmanager_permission = 0x7f0b0002;
        public static final int appmanager_permission_description = 0x7f0b0003;
        public static final int appmngr_deletedapp_sort_menu = 0x7f0b0001;
        public static final int appmngr_installedapp_sort_menu = 0x7f0b0000;
        public static final int center_type = 0x7f0b0004;
        public static final int payment_type = 0x7f0b0005;
    }
    public static final class attr {
        public static final int allowSingleTap = 0x7f01000e;
        public static final int animateOnClick = 0x7f01000f;
        public static final int bottomOffset = 0x7f01000c;
        public static final int checkdefault = 0x7f010014;
        public static final int content = 0x7f01000b;
        public static final int direction = 0x7f010009;
        public static final int handle = 0x7f01000a;
        public static final int hint = 0x7f010001;
        public static final int is_password = 0x7f010002;
        public static final int is_show_forgot = 0x7f010005;
        public static final int keyboard = 0x7f010004;
        public static final int label = 0x7f010013;
        public static final int maxWidth = 0x7f010008;
        public static final int max_length = 0x7f010003;
        public static final int mdActiveIndicator = 0x7f010019;
        public static final int mdAllowIndicatorAnimation = 0x7f01001f;
        public static final int mdContentBackground = 0x7f010016;
        public static final int mdDrawOverlay = 0x7f010024;
        public static final int mdDrawerClosedUpContentDescription = 0x7f010023;
        public static final int mdDrawerOpenUpContentDescription = 0x7f010022;
        public static final int mdDropShadow = 0x7f01001d;
        public static final int mdDropShadowColor = 0x7f01001c;
        public static final int mdDropShadowEnabled = 0x7f01001a;
        public static final int mdDropShadowSize = 0x7f01001b;
        public static final int mdMaxAnimationDuration = 0x7f010020;
        public static final int mdMenuBackground = 0x7f010017;
        public static final int mdMenuSize = 0x7f010018;
        public static final int mdPosition = 0x7f010025;
        public static final int mdSlideDrawable = 0x7f010021;
        public static final int mdTouchBezelSize = 0x7f01001e;
        public static final int menuDrawerStyle = 0x7f010015;
        public static final int padding_bottom = 0x7f010007;
        public static final int padding_top = 0x7f010006;
        public static final int text = 0x7f010000;
        public static final int textStroke = 0x7f010010;
        public static final int textStrokeColor = 0x7f010012;
        public static final int textStrokeWidth = 0x7f010011;
        public static final int topOffset = 0x7f01000d;
    }

    public static final class color {
        public static final int app_end_seperate_line = 0x7f090031;
        public static final int appmngr_category_list_pressed = 0x7f09003e;
        public static final int appmngr_list_pressed = 0x7f090036;
        public static final int appstore_splash_bg_color = 0x7f090041;
        public static final int autocomplete_contactsline = 0x7f090008;
        public static final int autocomplete_historylistline = 0x7f090009;
        public static final int autocomplete_listline = 0x7f090007;
        public static final int backup_background_color = 0x7f09003c;
        public static final int backup_circle_progress = 0x7f09003f;
        public static final int backup_circle_progress_bg = 0x7f090040;
        public static final int backup_downloading_item_backgournd_color = 0x7f09003d;
        public static final int backup_grid_inner_line = 0x7f09003b;
        public static final int backup_grid_outer_line = 0x7f09003a;
        public static final int bg_color = 0x7f09000f;
        public static final int black = 0x7f090004;
        public static final int btn_history_edit = 0x7f090044;
        public static final int color_addbookmark_text_selector = 0x7f090045;
        public static final int color_appdownload_allupdate_selector = 0x7f090046;
        public static final int color_appdownload_comment_selector = 0x7f090047;
        public static final int color_appdownload_title_selector = 0x7f090048;
        public static final int color_appdownload_version_selector = 0x7f090049;
        public static final int color_kin_dir_nor_text_selector = 0x7f09004a;
        public static final int color_kin_wheel_text_selector = 0x7f09004b;
        public static final int color_round_text_left_selector = 0x7f09004c;
        public static final int color_round_text_right_selector = 0x7f09004d;
        public static final int coupon_price_stroke_color = 0x7f09002f;
        public static final int coupon_rate_stroke_color = 0x7f090030;
        public static final int custom_notification_bg_color = 0x7f090043;
        public static final int custom_notification_text_color = 0x7f090042;
        public static final int event_input_background = 0x7f090039;
        public static final int guide_glasspanel_color = 0x7f090026;
        public static final int history_background = 0x7f090013;
        public static final int image_default_background = 0x7f090016;
        public static final int knowledgein_list_background = 0x7f09000a;
        public static final int knowledgein_tothequestion_background = 0x7f09000b;
        public static final int list_bg_color = 0x7f09000e;
        public static final int list_bg_color_highligt = 0x7f09002d;
        public static final int list_bg_color_normal = 0x7f09002c;
        public static final int list_bg_color_pressed = 0x7f09002b;
        public static final int md__defaultBackground = 0x7f090037;
        public static final int menu_bg_normal_color = 0x7f090027;
        public static final int menu_bg_press_color = 0x7f090028;
        public static final int menu_line_normal_color = 0x7f090029;
        public static final int menu_line_press_color = 0x7f09002a;
        public static final int menu_setting_background = 0x7f090038;
        public static final int mileage_join_pop_up_font = 0x7f090034;
        public static final int more_list_background = 0x7f090015;
        public static final int nloginglobal_color_add_id_button_disabled = 0x7f09004e;
        public static final int nloginglobal_color_add_id_button_enabled = 0x7f09004f;
        public static final int nloginresource_activity_bgcolor = 0x7f090000;
        public static final int nloginresource_color_txtfiled_text_color_01 = 0x7f090050;
        public static final int nloginresource_simpleid_list_id = 0x7f090002;
        public static final int nloginresource_simpleid_list_logged_in_id = 0x7f090001;
        public static final int ns_color_font_1267_t2 = 0x7f090051;
        public static final int ns_color_font_12_t2 = 0x7f090052;
        public static final int ns_color_font_1333_t5 = 0x7f090053;
        public static final int ns_color_font_16_t5 = 0x7f090054;
        public static final int program_info_background = 0x7f090006;
        public static final int round_text_highlight = 0x7f090018;
        public static final int round_text_left = 0x7f090019;
        public static final int round_text_pressed = 0x7f090017;
        public static final int round_text_right = 0x7f09001a;
        public static final int search_bg_color = 0x7f090010;
        public static final int selector_gnb_lnb_text = 0x7f090055;
        public static final int selector_snb_text = 0x7f090056;
        public static final int setup_background = 0x7f090005;
        public static final int setup_bg_color = 0x7f090011;
        public static final int setup_main_background = 0x7f09000c;
        public static final int setup_programinfo_background = 0x7f09000d;
        public static final int setup_wifi_bg_color = 0x7f090012;
        public static final int slide_background = 0x7f090032;
        public static final int slide_menu_pressed = 0x7f090033;
        public static final int slide_phone_button = 0x7f090035;
        public static final int slider_glasspanel_color = 0x7f090025;
        public static final int smart_finder_background = 0x7f090014;
        public static final int smartfinder_slider_bg = 0x7f09001b;
        public static final int transparent20_white_color = 0x7f09002e;
        public static final int txt_2depth_off_color = 0x7f090020;
        public static final int txt_2depth_on_color = 0x7f09001f;
        public static final int txt_real_num_color = 0x7f09001e;
        public static final int txt_vod_end_color = 0x7f090024;
        public static final int txt_vod_ing_color = 0x7f090023;
        public static final int txt_vod_no_color = 0x7f090022;
        public static final int txt_vod_time_color = 0x7f090021;
        public static final int white = 0x7f090003;
        public static final int wine_search_result_bottom_bg = 0x7f09001d;
        public static final int wine_search_result_top_bg = 0x7f09001c;
    }

    public static final class dimen {
        public static final int nloginresource_checkbox_margin_left = 0x7f0a0049;
        public static final int nloginresource_common_button_fontsize = 0x7f0a000c;
        public static final int nloginresource_common_button_height = 0x7f0a000b;
        public static final int nloginresource_common_horizontalline_height = 0x7f0a000a;
        public static final int nloginresource_common_inputbox_button_margin_right = 0x7f0a000f;
        public static final int nloginresource_common_inputbox_fontsize = 0x7f0a0011;
        public static final int nloginresource_common_inputbox_height = 0x7f0a0010;
        public static final int nloginresource_common_inputbox_padding_left = 0x7f0a000d;
        public static final int nloginresource_common_inputbox_padding_right = 0x7f0a000e;
        public static final int nloginresource_common_verticalline_height = 0x7f0a0008;
        public static final int nloginresource_common_verticalline_height_long = 0x7f0a0009;
        public static final int nloginresource_common_verticalline_width = 0x7f0a0007;
        public static final int nloginresource_findandjoin_fontsize = 0x7f0a001a;
        public static final int nloginresource_findandjoin_margin_top = 0x7f0a0019;
        public static final int nloginresource_findandjoin_padding_top = 0x7f0a0016;
        public static final int nloginresource_findandjoin_seperator_margin_bottom = 0x7f0a0018;
        public static final int nloginresource_findandjoin_spacing = 0x7f0a0017;
        public static final int nloginresource_footer_fontsize = 0x7f0a0015;
        public static final int nloginresource_footer_margin_bottom = 0x7f0a0013;
        public static final int nloginresource_footer_margin_top = 0x7f0a0012;
        public static final int nloginresource_footer_spacing = 0x7f0a0014;
        public static final int nloginresource_idpwlogin_errormsgbox_margin_top = 0x7f0a0027;
        public static final int nloginresource_idpwlogin_errormsgbox_noid_margin_bottom = 0x7f0a0024;
        public static final int nloginresource_idpwlogin_errormsgbox_noid_margin_top = 0x7f0a0023;
        public static final int nloginresource_idpwlogin_errorview_fontsize = 0x7f0a002c;
        public static final int nloginresource_idpwlogin_errorview_margin_left = 0x7f0a002a;
        public static final int nloginresource_idpwlogin_errorview_margin_right = 0x7f0a002b;
        public static final int nloginresource_idpwlogin_idinputbox_margin_bottom = 0x7f0a0022;
        public static final int nloginresource_idpwlogin_login_btn_margin_bottom = 0x7f0a0029;
        public static final int nloginresource_idpwlogin_login_btn_margin_top = 0x7f0a0028;
        public static final int nloginresource_idpwlogin_pwinputbox_margin_bottom = 0x7f0a0026;
        public static final int nloginresource_idpwlogin_pwinputbox_margin_top = 0x7f0a0025;
        public static final int nloginresource_innerbox_maxwidth = 0x7f0a0006;
        public static final int nloginresource_innerbox_minwidth = 0x7f0a0005;
        public static final int nloginresource_keyboard_arrow_margin_top = 0x7f0a001f;
        public static final int nloginresource_keyboard_fontsize = 0x7f0a001e;
        public static final int nloginresource_keyboard_image_margin_bottom = 0x7f0a0021;
        public static final int nloginresource_keyboard_image_margin_top = 0x7f0a0020;
        public static final int nloginresource_keyboard_padding_bottom = 0x7f0a001b;
        public static final int nloginresource_keyboard_spacing_btn = 0x7f0a001c;
        public static final int nloginresource_keyboard_spacing_keyboard_image = 0x7f0a001d;
        public static final int nloginresource_logout_dialog_description_margin_top = 0x7f0a004e;
        public static final int nloginresource_logout_dialog_margin = 0x7f0a004a;
        public static final int nloginresource_logout_dialog_padding = 0x7f0a004b;
        public static final int nloginresource_logout_dialog_padding_top = 0x7f0a004c;
        public static final int nloginresource_logout_dialog_second_content_margin_bottom = 0x7f0a0051;
        public static final int nloginresource_logout_dialog_second_content_margin_top = 0x7f0a0050;
        public static final int nloginresource_logout_dialog_second_content_spacing = 0x7f0a0052;
        public static final int nloginresource_logout_dialog_second_title_margin_top = 0x7f0a004d;
        public static final int nloginresource_logout_dialog_seperator_margin_top = 0x7f0a004f;
        public static final int nloginresource_otnlogin_bottom_desc_margin_bottom = 0x7f0a005d;
        public static final int nloginresource_otnlogin_bottom_desc_margin_top = 0x7f0a005b;
        public static final int nloginresource_otnlogin_bottom_desc_text_veri_gap = 0x7f0a005c;
        public static final int nloginresource_otnlogin_help_checkbox_marginright = 0x7f0a005f;
        public static final int nloginresource_otnlogin_help_checkbox_text_size = 0x7f0a005e;
        public static final int nloginresource_otnlogin_help_hline_marginbottom = 0x7f0a0059;
        public static final int nloginresource_otnlogin_help_hline_margintop = 0x7f0a0058;
        public static final int nloginresource_otnlogin_help_img_paddingtop = 0x7f0a0057;
        public static final int nloginresource_otnlogin_help_sub_title_text_size = 0x7f0a005a;
        public static final int nloginresource_otnlogin_help_title_margin_top = 0x7f0a0053;
        public static final int nloginresource_otnlogin_help_title_paddingtop = 0x7f0a0056;
        public static final int nloginresource_otnlogin_help_title_text_size = 0x7f0a0054;
        public static final int nloginresource_otnlogin_help_title_text_size_2 = 0x7f0a0055;
        public static final int nloginresource_otnlogin_view_between_text_margin_top = 0x7f0a0067;
        public static final int nloginresource_otnlogin_view_bottom_content_margin_top = 0x7f0a0066;
        public static final int nloginresource_otnlogin_view_number_margin_top = 0x7f0a0062;
        public static final int nloginresource_otnlogin_view_progress_margin_top = 0x7f0a0063;
        public static final int nloginresource_otnlogin_view_remained_time_margin_top = 0x7f0a0064;
        public static final int nloginresource_otnlogin_view_seperat_line_margin_top = 0x7f0a0065;
        public static final int nloginresource_otnlogin_view_title_margin_right = 0x7f0a0061;
        public static final int nloginresource_otnlogin_view_title_margin_top = 0x7f0a0060;
        public static final int nloginresource_otp_bottom_desc_fontsize = 0x7f0a0070;
        public static final int nloginresource_otp_bottom_desc_margin_bottom = 0x7f0a006c;
        public static final int nloginresource_otp_bottom_desc_margin_top = 0x7f0a006b;
        public static final int nloginresource_otp_bottom_desc_text_linespacing = 0x7f0a006e;
        public static final int nloginresource_otp_bottom_desc_title_margin_top = 0x7f0a006a;
        public static final int nloginresource_otp_bottom_setting_desc_margin_top = 0x7f0a006d;
        public static final int nloginresource_otp_help_sub_title_text_size = 0x7f0a006f;
        public static final int nloginresource_otp_view_between_text_margin_top = 0x7f0a0069;
        public static final int nloginresource_otp_view_description_margin_top = 0x7f0a0068;
        public static final int nloginresource_outerbox_padding_left = 0x7f0a0003;
        public static final int nloginresource_outerbox_padding_right = 0x7f0a0004;
        public static final int nloginresource_outerbox_padding_top = 0x7f0a0002;
        public static final int nloginresource_signin_info_btn_height = 0x7f0a0071;
        public static final int nloginresource_signin_info_btn_margin_bottom = 0x7f0a0073;
        public static final int nloginresource_signin_info_btn_margin_top = 0x7f0a0072;
        public static final int nloginresource_signin_info_myinfo_margin_top = 0x7f0a0074;
        public static final int nloginresource_simpleidlist_description_margin_top = 0x7f0a003a;
        public static final int nloginresource_simplelogin_bottom_desc_fontsize = 0x7f0a0046;
        public static final int nloginresource_simplelogin_bottom_desc_margin_bottom = 0x7f0a0040;
        public static final int nloginresource_simplelogin_bottom_desc_margin_top = 0x7f0a003f;
        public static final int nloginresource_simplelogin_bottom_desc_padding_left = 0x7f0a0041;
        public static final int nloginresource_simplelogin_bottom_desc_padding_right = 0x7f0a0042;
        public static final int nloginresource_simplelogin_bottom_desc_point = 0x7f0a0048;
        public static final int nloginresource_simplelogin_bottom_desc_point_marginleft = 0x7f0a0047;
        public static final int nloginresource_simplelogin_bottom_desc_text_hori_gap = 0x7f0a0043;
        public static final int nloginresource_simplelogin_bottom_desc_text_linespacing = 0x7f0a0044;
        public static final int nloginresource_simplelogin_bottom_desc_text_veri_gap = 0x7f0a0045;
        public static final int nloginresource_simplelogin_bottom_margin_top = 0x7f0a003b;
        public static final int nloginresource_simplelogin_bottom_other_login_btn_fontsize = 0x7f0a003e;
        public static final int nloginresource_simplelogin_bottom_other_login_btn_padding_left = 0x7f0a003c;
        public static final int nloginresource_simplelogin_bottom_other_login_btn_text_gap = 0x7f0a003d;
        public static final int nloginresource_simplelogin_idlist_button_fontsize = 0x7f0a0038;
        public static final int nloginresource_simplelogin_idlist_button_fontsize_small = 0x7f0a0039;
        public static final int nloginresource_simplelogin_idlist_button_height = 0x7f0a0032;
        public static final int nloginresource_simplelogin_idlist_button_padding_left = 0x7f0a0033;
        public static final int nloginresource_simplelogin_idlist_button_padding_right = 0x7f0a0034;
        public static final int nloginresource_simplelogin_idlist_button_text_gap = 0x7f0a0037;
        public static final int nloginresource_simplelogin_idlist_button_text_padding_bottom = 0x7f0a0036;
        public static final int nloginresource_simplelogin_idlist_button_text_padding_left = 0x7f0a0035;
        public static final int nloginresource_simplelogin_top_desc_font_linespacing = 0x7f0a0031;
        public static final int nloginresource_simplelogin_top_desc_fontsize = 0x7f0a0030;
        public static final int nloginresource_simplelogin_top_desc_margin_bottom = 0x7f0a002f;
        public static final int nloginresource_simplelogin_top_desc_padding_left = 0x7f0a002d;
        public static final int nloginresource_simplelogin_top_desc_padding_right = 0x7f0a002e;
        public static final int nloginresource_titleimage_margin_bottom = 0x7f0a0001;
        public static final int nloginresource_titleimage_margin_top = 0x7f0a0000;
        public static final int thumbnail_size = 0x7f0a0075;
    }

}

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
}

/*
 * Builds and shows Android alert dialogs whose message comes from a string or a string resource
 * id. The public `alert` overloads create a Builder through `getDialogBuilder`. They then pass it
 * either to `showDialog`, which adds a single "확인" button that only dismisses, or to the private
 * `alert`, which connects the positive and negative buttons and optional key handling to an
 * `AlertDialogListener`. Both show paths call `show()` first and only then look up the
 * `android.R.id.message` TextView to center it, so the lookup depends on the dialog's views
 * already existing. Some methods ignore exceptions thrown by `show()`, while the listener path
 * lets them propagate.
 */
package com.nhn.android.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.nhn.android.log.NLogger;

public class AlertDialogUtils {
    /**
     * 파라미터로 넘어온 message를 alert dialog message로 보여준다.
     *
     * @param message dialog에 message로 보여줄 문자열
     * @return 생성된 dialog
     */
    public static AlertDialog alert(Activity activity, String message) {
        Builder dialog = getDialogBuilder(activity, message);

        return showDialog(dialog);
    }

    /**
     * 파라미터로 넘어온 messageResouceId를 alert dialog message로 보여준다.
     *
     * @param messageResouceId dialog에 message로 보여줄 resource id
     * @return 생성된 dialog
     */
    public static AlertDialog alert(Activity activity, int messageResouceId) {
        Builder dialog = getDialogBuilder(activity, messageResouceId);

        return showDialog(dialog);
    }

    /**
     * Shows the dialog before centering its message, because `findViewById` searches the views
     * that `show()` has just created.
     */
    private static AlertDialog showDialog(Builder dialog) {
        dialog.setPositiveButton("확인", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialog.show();
        final TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alertDialog.setView(messageText);

        try {
            // Any exception from this second `show()` is caught and ignored, so the caller gets
            // the dialog back either way.
            alertDialog.show();
        } catch (Exception e) {
        }

        return alertDialog;
    }

    /**
     * Returns a Builder that holds only the message; every caller adds the buttons before showing
     * it.
     */
    private static Builder getDialogBuilder(Activity activity, String message) {
        Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(message);

        return dialog;
    }

    private static Builder getDialogBuilder(Activity activity, int messageResouceId) {
        Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(messageResouceId);

        return dialog;
    }

    /**
     * The "확인" button dismisses the dialog and then finishes the given activity. If `show()`
     * fails, the exception is ignored and the activity stays open.
     */
    public static void alertAndFinishActivity(final Activity activity, final String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(message);
        dialog.setPositiveButton("확인", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * alert을 보여주고 positive 버튼 클릭시 listener 처리를 한다.
     */
    public static AlertDialog alertOK(final Activity activity, int messageResouceId, AlertDialogListener alertDialogListener) {
        // Passing null as the negative text means no negative button is added, because
        // `TextUtils.isEmpty(null)` is true.
        return alert(activity, messageResouceId, "확인", null, alertDialogListener);
    }

    /**
     * alert을 보여주고 positive, negative 클릭시 listener 처리를 한다.
     */
    public static AlertDialog alert(final Activity activity, int messageResouceId, AlertDialogListener alertDialogListener) {
        return alert(activity, messageResouceId, "확인", "취소", alertDialogListener);
    }

    /**
     * alert을 보여주고 positive, negative 클릭시 listener 처리를 한다.
     */
    public static AlertDialog alert(final Activity activity, String message, AlertDialogListener alertDialogListener) {
        Builder dialog = getDialogBuilder(activity, message);

        return alert(activity, dialog, "확인", "취소", alertDialogListener);
    }

    /**
     * alert을 보여주고 positive, negative 클릭시 listener 처리를 한다.
     */
    public static AlertDialog alert(final Activity activity, int messageResouceId, final String positiveText, final String negativeText,
                                    final AlertDialogListener alertDialogListener) {
        Builder dialog = getDialogBuilder(activity, messageResouceId);

        return alert(activity, dialog, positiveText, negativeText, alertDialogListener);
    }

    /**
     * alert을 보여주고 positive, negative 클릭시 listener 처리를 한다.
     *
     * @return 생성된 dialog, builder가 null이면 null
     */
    private static AlertDialog alert(final Activity activity, Builder builder, final String positiveText, final String negativeText, final AlertDialogListener alertDialogListener) {
        // A null builder yields null and nothing is shown. Each button is added only when its text
        // is non-empty. For example, `("확인", null)` gives a dialog with just a positive button.
        if (builder != null) {
            if (!TextUtils.isEmpty(positiveText)) {
                builder.setPositiveButton(positiveText, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener the click does nothing here, but the button still
                        // closes the dialog through AlertDialog's own button handling.
                        if (alertDialogListener != null) {
                            alertDialogListener.positive(dialog, which);
                        }
                    }
                });
            }

            if (!TextUtils.isEmpty(negativeText)) {
                builder.setNegativeButton(negativeText, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialogListener != null) {
                            alertDialogListener.negative(dialog, which);
                        }
                    }
                });
            }

            // Key handling is attached only for `AlertDialogListenerWithOnKey`. `instanceof` is
            // false for null, so a null listener skips this step.
            if (alertDialogListener instanceof AlertDialogListenerWithOnKey) {
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Only ACTION_DOWN is forwarded, so one key press reaches the listener
                        // once rather than once for down and again for up. The back key goes to
                        // `backKey` and every other key goes to `onKey`.
                        if (alertDialogListener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (KeyEvent.KEYCODE_BACK == keyCode) {
                                ((AlertDialogListenerWithOnKey) alertDialogListener).backKey(dialog, keyCode, event);
                            } else {
                                ((AlertDialogListenerWithOnKey) alertDialogListener).onKey(dialog, keyCode, event);
                            }
                        }
                        // Returning false leaves the key unconsumed, so default handling still
                        // runs afterwards. For example, back still cancels the dialog.
                        return false;
                    }
                });
            }

            // Unlike the other show paths, this `show()` is not wrapped in try, so a failure
            // reaches the caller.
            AlertDialog alertDialog = builder.show();
            final TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            alertDialog.setView(messageText);

            return alertDialog;
        }

        return null;
    }

    /**
     * Returns the configured Builder without showing it, so the caller must call `show()`. "취소"
     * has no listener and only closes the dialog. An exception thrown by the listener's `positive`
     * is logged under the given tag instead of propagating.
     */
    public static AlertDialog.Builder showDownloadRetryAlertDialog(Activity activity, final AlertDialogListener alertDialogListener, final String tag) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage("오류가 발생하여 다운로드가 중단되었습니다. 이어서 받으시겠습니까?");
        dialog.setNegativeButton("취소", null);
        dialog.setPositiveButton("이어받기", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    alertDialogListener.positive(dialog, which);
                } catch (Exception e) {
                    NLogger.e(tag, e.getMessage(), e);
                }
            }
        });
        return dialog;
    }

    /**
     * Shows a warning-icon dialog whose "확인" button has no listener and simply closes it. Show
     * failures are ignored.
     */
    public static void alertStarScore(Activity activity, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setMessage(message);
        dialog.setPositiveButton("확인", null);

        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Callback for the button chosen in a dialog built by the private `alert`. `which` is the
     * value AlertDialog passes to the button's OnClickListener.
     */
    public interface AlertDialogListener {
        public void positive(DialogInterface dialog, int which);

        public void negative(DialogInterface dialog, int which);
    }

    /**
     * Key-aware variant. The private `alert` calls `backKey` for the back key and `onKey` for any
     * other key, each only on key-down.
     */
    public interface AlertDialogListenerWithOnKey extends AlertDialogListener {
        public void onKey(DialogInterface dialog, int keyCode, KeyEvent event);

        public void backKey(DialogInterface dialog, int keyCode, KeyEvent event);
    }
}

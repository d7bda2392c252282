/*
 * Builds and shows the app's modal pop-ups: a message box with up to two buttons, a bottom sheet
 * of choice buttons, single-choice and multi-choice lists, and a progress dialog. Each MsgBox
 * variant inflates a layout into a Dialog, wires click listeners that run the caller's callback
 * and then cancel the dialog, and returns at once; results arrive only through the callback
 * interfaces. The single-choice list keeps its current pick in the static chooseItem. The progress
 * dialog keeps its Dialog and message view in static fields, so showProgress must come before
 * setProgressMessage or hideProgress can reach anything.
 */
package com.jx885.coach.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jx885.coach.R;
import com.jx885.coach.util.Common;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * 对话框工具类
 **/
public class UtilDialog {
    /**
     * 确定按钮回调方法
     */
    public interface ResultOk {
        public void result();
    }

    /**
     * 取消按钮回调方法
     */
    public interface ResultCancel {
        public void result();
    }

    /**
     * Receives the zero-based index of the picked entry: a button's tag in the button sheet, or a
     * row position in the list.
     */
    public interface ResultSingleChoice {
        public void result(int index);
    }

    public interface ResultCheck {
        public void result(boolean isChecked);
    }

    /**
     * Receives the caller's own chooseData set, with the dialog's toggles already applied to it.
     */
    public interface ResultMultiChoice {
        public void result(LinkedHashSet<String> checkItem);
    }

    /**
     * 提示框，带确定按钮
     */
    public static void MsgBox(final Context ctx, String title, String message) {
        // Passing a no-op OK callback keeps the OK button visible, and the null cancel callback
        // hides the cancel button, so this shows a single OK button that only closes the dialog.
        MsgBox(ctx, title, message, "确定", "取消", new ResultOk() {
            @Override
            public void result() {
            }
        }, null);
    }

    /**
     * 提示框，带确定按钮
     */
    public static void MsgBox(Context ctx, String title, String message,
                              final ResultOk msgCallback) {
        // With a null cancel callback the cancel button is hidden, so only the OK button shows.
        MsgBox(ctx, title, message, "确定", "取消", msgCallback, null);
    }

    /**
     * 显示消息提示框
     *
     * @param ctx         上下文
     * @param title       标题
     * @param message     内容
     * @param fixedStr    确定按钮显示文字
     * @param canelStr    取消按钮显示文字
     * @param msgCallback 确定按钮回调方法
     */
    public static void MsgBox(Context ctx, String title, String message,
                              String fixedStr, String canelStr, final ResultOk msgCallback,
                              final ResultCancel msgCancel) {
        final Dialog dialog = new Dialog(ctx, R.style.noBgDialog);
        View diaView = View.inflate(ctx, R.layout.dialog_u, null);
        ((TextView) diaView.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) diaView.findViewById(R.id.dialog_content)).setText(message);
        Button btn1 = (Button) diaView.findViewById(R.id.dialog_btn1);
        Button btn2 = (Button) diaView.findViewById(R.id.dialog_btn2);

        btn1.setText(fixedStr);
        btn2.setText(canelStr);
        // A null callback hides its button; when both are null the dialog shows no buttons at all.
        if (msgCallback == null) {
            btn1.setVisibility(View.GONE);
        } else {
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgCallback != null)
                        msgCallback.result();
                    // The callback runs before the dialog is cancelled, so it still executes while
                    // the dialog is on screen.
                    dialog.cancel();
                }
            });
        }
        // When the cancel button is hidden, OK's right margin is set to zero so it has no gap on
        // the side where the second button would sit.
        if (msgCancel == null) {
            btn2.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) btn1.getLayoutParams()).rightMargin = 0;
        } else {
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgCancel != null)
                        msgCancel.result();
                    dialog.cancel();
                }
            });
        }
        dialog.setContentView(diaView);
        dialog.show();
    }

    /**
     * 显示单选按钮框
     *
     * @param ctx      上下文
     * @param select   按钮显示内容
     * @param msgBack  点击按钮回调方法
     */
    public static void MsgBox_SingleChoice(Context ctx, CharSequence[] select,
                                           final ResultSingleChoice msgBack) {
        // Adds one button per entry of select to a sheet that opens at the bottom of the screen;
        // tapping a button reports its index and closes the sheet.
        final Dialog dialog = new Dialog(ctx, R.style.mmdialog);
        View dialogView = View.inflate(ctx, R.layout.dialog_u_single, null);
        int margin = Common.getPixels(ctx, 5);
        LinearLayout btnsLayout = (LinearLayout) dialogView
                .findViewById(R.id.dialog_single);

        // One LayoutParams instance is shared by every button: 44 high, with a 5 margin above and
        // below, both measured through Common.getPixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Common.getPixels(ctx, 44));
        params.setMargins(0, margin, 0, margin);
        for (int i = 0; i < select.length; i++) {
            Button btn = new Button(ctx);
            btn.setLayoutParams(params);
            btn.setText(select[i]);
            // The tag carries the button's index; for example, three labels give tags 0, 1 and 2,
            // and tapping the third reports 2.
            btn.setTag(i);
            btn.setBackgroundResource(R.drawable.btn_util_orange);
            btn.setTextColor(ctx.getResources().getColor(
                    R.color.white_to_orange));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgBack != null)
                        msgBack.result((Integer) v.getTag());
                    dialog.cancel();
                }
            });
            btnsLayout.addView(btn);
        }
        // dialog_btn2 only closes the sheet and fires no callback.
        dialogView.findViewById(R.id.dialog_btn2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
        dialog.setContentView(dialogView);

        dialog.setCanceledOnTouchOutside(true);
        // 设置窗口长宽
        Window mwindow = dialog.getWindow();
        // Full width, height wrapped to the content and bottom gravity pin the window to the
        // bottom edge of the screen.
        WindowManager.LayoutParams lp = mwindow.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        mwindow.setAttributes(lp);
        dialog.show();

    }

    /**
     * Shared by every single-choice list dialog; each list call resets it to defItem, and getView
     * compares row positions against it to pick the check image.
     */
    private static int chooseItem = -1;

    /**
     * 显示单选列表框
     */
    public static void MsgBox_SingleChoice(Context ctx, String title,
                                           int defItem, String[] select, ResultSingleChoice msgBack) {
        // The array is copied into a list and the icon list is null, so the rows show no icons.
        ArrayList<String> items = new ArrayList<String>();
        for (String item : select)
            items.add(item);
        MsgBox_SingleChoice(ctx, title, defItem, items, null, msgBack);
    }

    public static void MsgBox_SingleChoice(Context ctx, String title,
                                           int defItem, String[] select, int[] icons,
                                           ResultSingleChoice msgBack) {
        ArrayList<String> items = new ArrayList<String>();
        for (String item : select)
            items.add(item);
        // The icon array is converted the same way; its length must equal the item count, or the
        // list overload returns without showing anything.
        ArrayList<Integer> iconList = new ArrayList<Integer>();
        for (int icon : icons)
            iconList.add(icon);
        MsgBox_SingleChoice(ctx, title, defItem, items, iconList, msgBack);
    }

    public static void MsgBox_SingleChoice(final Context ctx, String title,
                                           int defItem, final ArrayList<String> select,
                                           final ArrayList<Integer> icons, final ResultSingleChoice msgBack) {

        // The guard returns silently for an empty list, or when icons are given with a different
        // count; for example, 3 items with 2 icons shows nothing and never calls msgBack.
        if (select.size() <= 0 || icons != null && select.size() != icons.size())
            return;
        // A defItem of -1, or any value outside the row range, leaves every row unchecked at
        // first.
        chooseItem = defItem;
        final Dialog dialog = new Dialog(ctx, R.style.mmdialog);
        View dialogView = View.inflate(ctx, R.layout.dialog_u_choose, null);

        final LayoutInflater inflater = LayoutInflater.from(ctx);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return select.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                // A new row is inflated on each call; icon visibility and the check image are set
                // per row from icons and chooseItem.
                View view = inflater.inflate(R.layout.listview_dialog_single,
                        parent, false);

                TextView title = (TextView) view.findViewById(R.id.title);
                ImageView icon = (ImageView) view.findViewById(R.id.head);
                title.setText(select.get(position));

                if (icons != null) {
                    icon.setImageResource(icons.get(position));
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
                if (chooseItem == position) {
                    ((ImageView) view.findViewById(R.id.check))
                            .setImageResource(R.drawable.round_selector_checked);
                } else {
                    ((ImageView) view.findViewById(R.id.check))
                            .setImageResource(R.drawable.round_selector_normal);
                }
                return view;
            }
        };
        ListView mListView = (ListView) dialogView.findViewById(R.id.mlistview);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Records the pick, redraws the rows, reports the position and then closes the
                // dialog; a tap is the only thing that changes chooseItem after it opens.
                chooseItem = position;
                adapter.notifyDataSetChanged();
                if (msgBack != null && chooseItem != -1)
                    msgBack.result(chooseItem);
                dialog.cancel();
            }
        });

        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }


    /**
     * These hold only the most recently shown progress dialog; each showProgress call overwrites
     * them, so setProgressMessage and hideProgress act on the latest one.
     */
    private static TextView pMessage;
    private static Dialog pDialog;

    public static void showProgress(Context ctx, String message) {
        // A null context returns without touching pDialog or pMessage, so earlier references stay
        // in place.
        if (ctx == null)
            return;
        pDialog = new Dialog(ctx, R.style.noBgDialog);

        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_u_progress, null);

        pMessage = (TextView) dialogView
                .findViewById(R.id.mm_progress_dialog_msg);
        pMessage.setText(message);
        pDialog.setCancelable(true);
        pDialog.setContentView(dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pDialog.show();
    }

    public static void showProgress(Context ctx) {
        showProgress(ctx, "请稍候...");
    }

    public static void setProgressMessage(String msg) {
        // Only pDialog is checked, because showProgress assigns pDialog and pMessage together.
        if (pDialog != null) {
            pMessage.setText(msg);
        }
    }

    public static void hideProgress() {
        // cancel leaves the reference set, so a later call cancels the same dialog again.
        if (pDialog != null)
            pDialog.cancel();
    }

    // 多选
    public static void MsgBox_MultiChoice(final Context ctx, String title,
                                          final ArrayList<String> originData,
                                          LinkedHashSet<String> chooseData, final ResultMultiChoice msgCallback) {
        // An empty originData returns with no dialog and no callback.
        if (originData.size() <= 0)
            return;
        // reItems is the very set the caller passed in, not a copy, so each toggle changes the
        // caller's set at once, even if the dialog is then closed by back or an outside touch.
        final LinkedHashSet<String> reItems = chooseData;
        final Dialog dialog = new Dialog(ctx, R.style.mmdialog);
        View dialogView = View.inflate(ctx, R.layout.dialog_u_choose, null);
        // The action bar shows the title with a "确定" confirm button; the back button only cancels.
        ViewActionBar bar = (ViewActionBar) dialogView
                .findViewById(R.id.actionbar);
        bar.setText(title, "确定");
        bar.setOnBackClickListener(new ViewActionBar.OnBackClickListener() {
            @Override
            public void OnClickListener(View v) {
                dialog.cancel();
            }
        });
        bar.setOnRightClickListener(new ViewActionBar.OnRightClickListener() {
            // 确定
            @Override
            public void OnClickListener(View v) {
                if (msgCallback != null)
                    msgCallback.result(reItems);
                dialog.cancel();
            }
        });

        final LayoutInflater inflater = LayoutInflater.from(ctx);
        ListView mListView = (ListView) dialogView.findViewById(R.id.mlistview);
        mListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return originData.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                View view = inflater.inflate(R.layout.listview_dialog_single,
                        parent, false);

                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(originData.get(position));

                // Check images come from membership in the shared set, so a redraw shows the
                // latest toggles.
                if (chooseData.contains(originData.get(position))) {
                    ((ImageView) view.findViewById(R.id.check))
                            .setImageResource(R.drawable.round_selector_checked);
                } else {
                    ((ImageView) view.findViewById(R.id.check))
                            .setImageResource(R.drawable.round_selector_normal);
                }
                return view;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Toggles by the full string: a present entry is removed and an absent one added,
                // so duplicate strings in originData share one state; invalidateViews then redraws
                // the visible rows.
                if (reItems.contains(originData.get(position)))
                    reItems.remove(originData.get(position));
                else
                    reItems.add(originData.get(position));
                ((ListView) parent).invalidateViews();
            }
        });
        int size = originData.size();
        ArrayList<String> data = new ArrayList<String>();
        for (String s : originData)
            data.add(s.substring(s.indexOf('|') + 1));
        // Marks, in the ListView's own checked state, each position whose string is already in
        // chooseData.
        for (int i = 0; i < size; i++) {
            if (chooseData.contains(originData.get(i)))
                mListView.setItemChecked(i, true);
        }

        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        // 设置窗口长宽
        Window mwindow = dialog.getWindow();
        // Width and height both MATCH_PARENT let the multi-choice dialog fill the screen.
        WindowManager.LayoutParams lp = mwindow.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        mwindow.setAttributes(lp);
        dialog.show();

    }
}

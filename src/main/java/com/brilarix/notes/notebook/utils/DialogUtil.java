/*
 * Builds and shows dialogs: a text dialog from a custom layout whose empty parts are hidden, an
 * alert around a caller's view, a full-width bottom sheet, and an attachment action menu that
 * reports a byte code. Button presses are reported through SystemDialogClick or AttachmentClick.
 * The first two helpers return without showing anything when given the NoteApplication context,
 * because an alert needs a window-owning context such as an Activity.
 */
package com.brilarix.notes.notebook.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilarix.notes.notebook.NoteApplication;
import com.brilarix.notes.notebook.R;

public class DialogUtil {

    /**
     * 自定义系统弹窗
     * @param context
     * @param title
     * @param content
     * @param positive
     * @param negative
     * @param dayNightWindow
     * @param click
     */
    public static void systemCustomDialog(Context context, String title, String content, String positive, String negative, String dayNightWindow, SystemDialogClick click){
        // Nothing is shown without a callback, since every button reports through it.
        if (context instanceof NoteApplication || click == null) return;

        View v = LayoutInflater.from(context).inflate(R.layout.system_dialog_defaut, null, false);
        TextView tvTitle = v.findViewById(R.id.dialog_title);
        TextView tvContent = v.findViewById(R.id.dialog_content);
        TextView tvNegat = v.findViewById(R.id.dialog_negative);
        TextView tvPosi = v.findViewById(R.id.dialog_positive);
        TextView tvDialogDayNightWindow = v.findViewById(R.id.dialog_day_night_window);


        // Any text argument that is empty or null hides its view, so a dialog can show just a
        // title and one button.
        if (TextUtils.isEmpty(dayNightWindow))
            tvDialogDayNightWindow.setVisibility(View.GONE);
        else
            tvDialogDayNightWindow.setText(dayNightWindow);

        if (TextUtils.isEmpty(title))
            tvTitle.setVisibility(View.GONE);
        else
            tvTitle.setText(title);

        if (TextUtils.isEmpty(content))
            tvContent.setVisibility(View.GONE);
        else
            tvContent.setText(content);

        if (TextUtils.isEmpty(negative))
            tvNegat.setVisibility(View.GONE);
        else
            tvNegat.setText(negative);

        if (TextUtils.isEmpty(positive))
            tvPosi.setVisibility(View.GONE);
        else
            tvPosi.setText(positive);

        final AlertDialog dialog = new AlertDialog.Builder(context).setView(v).create();
        dialog.show();

        // Listeners are attached after show(). Each one dismisses first, then reports with a null
        // dialog and index 0, because these buttons are plain views, not AlertDialog buttons.
        tvNegat.setOnClickListener(o -> {
            dialog.dismiss();
            click.negativeButton(null, 0);
        });

        // The positive text and the day/night text both report through neutralButton, so a
        // callback cannot tell them apart. negativeButton fires only from the negative text.
        tvPosi.setOnClickListener(o -> {
            dialog.dismiss();
            click.neutralButton(null, 0);
        });

        tvDialogDayNightWindow.setOnClickListener(o -> {
            dialog.dismiss();
            click.neutralButton(null, 0);
        });
    }

    public static void showCustomViewDialog(Context context, View customView, SystemDialogClick click){
        // OK is wired straight to neutralButton, which receives the real dialog and button
        // index.
        if (context instanceof NoteApplication || customView == null || click == null) return;
        new AlertDialog.Builder(context)
                .setView(customView)
                .setNegativeButton(R.string.ok, click::neutralButton)
                .show();
    }

    /**
     * The returned dialog is not shown; the caller calls show(). The view is first detached from
     * any earlier parent because a view may have only one parent, which lets the same view be
     * reused across calls.
     */
    public static Dialog awakenBottomDialog(Context context, View view){
        Dialog dialog = new Dialog(context, R.style.BottomDialogStyle);
        if (view.getParent() != null)((ViewGroup) view.getParent()).removeView(view);
        dialog.setContentView(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // By this point setContentView has given the view layout params, which are widened here to
        // the full screen width in pixels.
        params.width = context.getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(params);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialogStyle_Anim);
        return dialog;
    }

    public static class AttachmentDialog{

        public interface AttachmentClick{ void clickItem(byte action); }//附件详情弹窗点击事件

        public static void detailFragmentAttachmentDialog(Activity activity, AttachmentClick click, boolean loadable){//附件详情弹窗
            if (activity == null || click == null) return;
            View dialogView = activity.getLayoutInflater().inflate(R.layout.detail_dialog_attachment, null);
            // Only one of the deal and clear rows is made visible, chosen by loadable; both report
            // action 4.
            if (loadable)
                dialogView.findViewById(R.id.detail_dialog_deal).setVisibility(View.VISIBLE);
            else
                dialogView.findViewById(R.id.detail_dialog_clear).setVisibility(View.VISIBLE);
            AlertDialog dialog =  new AlertDialog.Builder(activity).setView(dialogView).show();
            // Maps the tapped row to an action code: 1 upload, 2 download, 3 delete, 4 deal or
            // clear, 5 open. A view with any other id leaves 0, which neither dismisses nor
            // reports.
            initAction(dialogView, (View v) -> {
                int result = 0;
                switch (v.getId()){
                    case R.id.detail_dialog_upload:
                        result = 1;
                        break;

                    case R.id.detail_dialog_delete:
                        result = 3;
                        break;

                    case R.id.detail_dialog_deal:
                    case R.id.detail_dialog_clear:
                        result = 4;
                        break;

                    case R.id.detail_dialog_download:
                        result = 2;
                        break;

                    case R.id.detail_dialog_open:
                        result = 5;
                        break;
                }
                if(result != 0) {
                    dialog.dismiss();
                    click.clickItem((byte) result);
                }
            });
        }

        /**
         * Attaches one shared listener to all six rows, including hidden ones; the listener tells
         * them apart by view id.
         */
        public static void initAction(View dialogView, View.OnClickListener listener){//附件详情弹窗初始化动作
            dialogView.findViewById(R.id.detail_dialog_upload).setOnClickListener(listener);
            dialogView.findViewById(R.id.detail_dialog_download).setOnClickListener(listener);
            dialogView.findViewById(R.id.detail_dialog_delete).setOnClickListener(listener);
            dialogView.findViewById(R.id.detail_dialog_clear).setOnClickListener(listener);
            dialogView.findViewById(R.id.detail_dialog_deal).setOnClickListener(listener);
            dialogView.findViewById(R.id.detail_dialog_open).setOnClickListener(listener);
        }
    }

    public interface SystemDialogClick{
        void negativeButton(DialogInterface dialog, int which);
        void neutralButton(DialogInterface dialog, int which);
    }

}

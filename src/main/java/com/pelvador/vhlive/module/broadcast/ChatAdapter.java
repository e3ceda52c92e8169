/*
 * Renders each chat message as one styled line in a list row: a gray nickname label, the message
 * text in white with emoji converted, and a role icon drawn over the first character.
 * BaseQuickAdapter calls convert for every bound row.
 */
package com.pelvador.vhlive.module.broadcast;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelvador.vhlive.R;
import com.pelvador.vhlive.utils.BaseUtil;
import com.pelvador.vhlive.widget.MyImageSpan;
import com.pelvador.vhlive.widget.emoji.EmojiUtils;

import pelvador.com.vss.data.VssMessageChatData;

/**
 * @ brief 评论适配器
 */

public class ChatAdapter extends BaseQuickAdapter<VssMessageChatData, BaseViewHolder> {
    public ChatAdapter() {
        super(R.layout.item_chat_list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, VssMessageChatData item) {
        TextView tvText = helper.getView(R.id.tv_text);
        // The two leading spaces reserve position 0 for the role icon span. If getLimitString
        // returns "Amy", the label is "  Amy：" with length 6.
        String name = "  " + BaseUtil.getLimitString(item.getNickname()) + "：";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(name);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#e2e2e2")), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpanWhite = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
        String text = item.getText_content();
        if (!TextUtils.isEmpty(text)) {
            spannableStringBuilder.append(EmojiUtils.getEmojiText(mContext, item.getText_content()));
            // The white span starts right after the label and runs for the raw text length, so
            // with the 6-character label and "hi" it covers 6 to 8.
            spannableStringBuilder.setSpan(colorSpanWhite, name.length(), text.length() + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Roles "1", "3" and "4" cover the first space with an icon, while other roles keep both
        // spaces. A null role throws NullPointerException in this String switch.
        switch (item.getRoleName()){
            case "1":
                spannableStringBuilder.setSpan(new MyImageSpan(mContext, R.drawable.icon_chat_main), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                break;

            case "3":
                spannableStringBuilder.setSpan(new MyImageSpan(mContext, R.drawable.icon_chat_assistan), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
            case "4":
                spannableStringBuilder.setSpan(new MyImageSpan(mContext, R.drawable.icon_chat_guest), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
        }
        tvText.setText(spannableStringBuilder);

    }
}

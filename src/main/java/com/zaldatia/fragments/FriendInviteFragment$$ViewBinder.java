/*
 * Copies eight views out of the inflated invite layout into the fragment's fields and clears them
 * again. For each id, bind calls findRequiredView, which fails when the layout lacks that id, and
 * then castView converts the view to the field's declared ImageView or TextView type. unbind nulls
 * the same eight fields. FriendInviteFragment calls ButterKnife.bind after it inflates its view
 * and ButterKnife.unbind in onDestroyView.
 */
package com.zaldatia.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zaldatia.R;

public class FriendInviteFragment$$ViewBinder<T extends com.zaldatia.fragments.FriendInviteFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is used only in the error message when the id is missing or has the
    // wrong view type, so it should match the field it fills.
    view = finder.findRequiredView(source, R.id.invite_friend_whatsapp, "field 'ivWhatsapp'");
    target.ivWhatsapp = finder.castView(view, R.id.invite_friend_whatsapp, "field 'ivWhatsapp'");
    view = finder.findRequiredView(source, R.id.invite_friend_fb, "field 'ivFb'");
    target.ivFb = finder.castView(view, R.id.invite_friend_fb, "field 'ivFb'");
    view = finder.findRequiredView(source, R.id.invite_friend_twitter, "field 'ivTwitter'");
    target.ivTwitter = finder.castView(view, R.id.invite_friend_twitter, "field 'ivTwitter'");
    view = finder.findRequiredView(source, R.id.invite_friend_sms, "field 'ivSms'");
    target.ivSms = finder.castView(view, R.id.invite_friend_sms, "field 'ivSms'");
    view = finder.findRequiredView(source, R.id.invite_friend_mail, "field 'ivMail'");
    target.ivMail = finder.castView(view, R.id.invite_friend_mail, "field 'ivMail'");
    view = finder.findRequiredView(source, R.id.invite_friend_zaldatia, "field 'tvZaldatia'");
    target.tvZaldatia = finder.castView(view, R.id.invite_friend_zaldatia, "field 'tvZaldatia'");
    view = finder.findRequiredView(source, R.id.invite_friend_text, "field 'tvInviteText'");
    target.tvInviteText = finder.castView(view, R.id.invite_friend_text, "field 'tvInviteText'");
    view = finder.findRequiredView(source, R.id.invite_friend_code, "field 'tvInviteCode'");
    target.tvInviteCode = finder.castView(view, R.id.invite_friend_code, "field 'tvInviteCode'");
  }

  /**
   * Every field set in bind is cleared here, so a field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.ivWhatsapp = null;
    target.ivFb = null;
    target.ivTwitter = null;
    target.ivSms = null;
    target.ivMail = null;
    target.tvZaldatia = null;
    target.tvInviteText = null;
    target.tvInviteCode = null;
  }
}

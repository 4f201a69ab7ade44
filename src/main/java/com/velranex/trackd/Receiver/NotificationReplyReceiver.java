/*
 * Handles a reply typed inline into a notification. After checking for a stored API key, it reads
 * the text from the RemoteInput results, posts it as a comment and cancels the notification it
 * came from. The type extra picks the target: "task" goes to MessageChat.addcomment for the
 * message id. "group" and "onetoone" both go to ChatsConversationPage.addcomment, with the
 * messageid extra used as the group id or the receiver id respectively. Any other type does
 * nothing.
 */
package com.velranex.trackd.Receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.velranex.trackd.Messaging.MessageChat;
import com.velranex.trackd.MessagingNew.ChatsConversationPage;
import com.velranex.trackd.Services.MyFirebaseMessagingService;
import com.velranex.trackd.Support.Global;

public class NotificationReplyReceiver extends BroadcastReceiver {

    /**
     * These fields hold values from the latest broadcast only; each branch overwrites the ones it
     * uses before using them.
     */
    String userReply;
    int notificationId;
    Global global;
    String messageId;
    String type;
    String label;
    String groupid;
    String receiverid;
    Context mcontect;

    @Override
    public void onReceive(Context context, Intent intent) {
        mcontect = context;

        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if(getApikey().matches("no"))
            return;
        global = new Global(context);
        type = intent.getExtras().getString("type");
        if (type.equals("task")) {
            // Prefixing "" turns the CharSequence returned for the reply key into a String.
            userReply = "" +
                    remoteInput.getCharSequence(MyFirebaseMessagingService.NOTIFICATION_REPLY);

            messageId = intent.getExtras().getString("messageid");
            notificationId = intent.getExtras().getInt("notificationid");
            label = intent.getExtras().getString("label");

            MessageChat msgChat = new MessageChat();
            // issite is always passed as true from this path, with the label extra forwarded
            // unchanged.
            boolean issite = true;
            msgChat.addcomment(issite, messageId,
                     userReply, label, global);

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Cancelling by the id from the extras removes the notification the reply was typed
            // into.
            notificationManager.cancel(notificationId);
        }
        else if (type.equals("group")) {
            userReply = "" +
                    remoteInput.getCharSequence(MyFirebaseMessagingService.NOTIFICATION_REPLY);

            groupid = intent.getExtras().getString("messageid");
            notificationId = intent.getExtras().getInt("notificationid");
            label = intent.getExtras().getString("label");

            ChatsConversationPage AddComment = new ChatsConversationPage();
            // Group replies pass the id first, an empty receiver id and "true" last; the
            // one-to-one branch below mirrors this with the ids swapped and "false".
            AddComment.addcomment(groupid,"",
                    userReply, "comments", global, "true");
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.cancel(notificationId);
        }
        else if (type.equals("onetoone")) {
            userReply = "" +
                    remoteInput.getCharSequence(MyFirebaseMessagingService.NOTIFICATION_REPLY);

            receiverid = intent.getExtras().getString("messageid");
            notificationId = intent.getExtras().getInt("notificationid");
            label = intent.getExtras().getString("label");

            ChatsConversationPage AddComment = new ChatsConversationPage();
            AddComment.addcomment("",receiverid,
                    userReply, "comments", global, "false");
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Reads the key through the context saved at the start of onReceive; "no" comes back when no
     * key is stored.
     */
    public String getApikey() {
        return mcontect.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE).getString("apikey","no");
    }
}

/*
 * Shows one chat conversation, either a group or a one-to-one thread, and keeps it in step with
 * the local chat table and the server. Every loadchat call builds a fresh list, from given models
 * or from the rows stored under groupId, and binds a new MessageChatAdapter to the ListView.
 * Outgoing text and pictures are first written locally as "offline" rows keyed by a random uid and
 * shown at once. SendChat then posts them, and a successful reply writes the server id back onto
 * the row with that uid. getServerChats replaces the conversation's local rows with the server
 * copy on a worker thread, while a MessageReceiver registered in onResume and unregistered in
 * onPause inserts pushed messages or applies remote deletions. A modal multi-choice mode marks the
 * user's own messages deleted, and tapping an image row opens a full-screen viewer that back
 * navigation closes before leaving the page.
 */
package com.velranex.trackd.MessagingNew;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.TrakdCamera.CameraActivity;
import com.TrakdCamera.ImageUtility;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velranex.trackd.DataModels.ChatModel;
import com.velranex.trackd.Interface.RequestListener;
import com.velranex.trackd.Messaging.NewMessage;
import com.velranex.trackd.Messaging.quote;
import com.velranex.trackd.MessagingNew.MainMessagespages.MessagesTabs;
import com.velranex.trackd.R;
import com.velranex.trackd.Support.AsyncRequestHandler;
import com.velranex.trackd.Support.Global;
import com.velranex.trackd.Support.SupportMethods;
import com.velranex.trackd.Support.SupportMethodsImages;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.velranex.trackd.Support.Global.convertTimeFormat;
import static com.velranex.trackd.Support.Global.getCurrTimeFormat;
import static com.velranex.trackd.Support.Global.mobtimeFormat2;
import static com.velranex.trackd.Support.Global.mobtimeFormat5;
import static com.velranex.trackd.Support.Global.svtimeFormat1;
import static com.velranex.trackd.Support.Global.svtimeFormat2;

public class ChatsConversationPage extends AppCompatActivity {
	/**
	 * Broadcast receiver for pushed chat events; a new instance is created and registered in every
	 * onResume and unregistered in onPause, so events arrive only while the page is in front.
	 */
	MessageReceiver receiver;

	EditText etchat;
	ImageView sendcomment;
	ListView chatlv;
	/**
	 * Request body of the most recent outgoing message; addcomment and loadPic rebuild it before
	 * handing it to SendChat.
	 */
	JSONObject jsonparams;
	Global global;
	/**
	 * Rows currently bound to the list. loadchat replaces this reference on every call, and the
	 * adapter receives this same list object, so the adapter's comments and this field refer to
	 * one list until the next reload.
	 */
	ArrayList<ChatModel> chatlist;
	/**
	 * isgroup holds the strings "true" or "false" and is compared with equals throughout. groupId
	 * doubles as the local conversation key for one-to-one chats; receiverId is only set for
	 * one-to-one chats and stays null for groups.
	 */
	String currentuserid, isgroup, groupId, groupname, receiverId, groupcreator, senderId;

	TextView menuSelected;
	/**
	 * Request codes that onActivityResult matches to tell a camera capture from a gallery pick.
	 */
	private static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 805, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_other = 806;
	public static int CAPTURE_GALLERYPIC = 5675, CAPTURE_GALLERYPIC_response = 808;
	ProgressBar loading_spinnermss;
	ImageView ivtakepic, refresh;

	RelativeLayout dotsmenu, rellaylistener, chatlayout, layback, refreshlay, imagelayout;
	/**
	 * userRemoved is set by checkifuserRemoved, together with the visibility of the message box
	 * and the removed notice.
	 */
	boolean delete = false, copy = false, userRemoved = false;

	/**
	 * ReadStatus points at the "ChatPage" preferences, where this page records the open
	 * conversation id and an "isActive" flag.
	 */
	SharedPreferences ExcelLinkPref, attachmentPref, ReadStatus;

	/**
	 * True while the create-task overlay is open; onBackPressed checks this before anything else,
	 * and the add-task icon toggles on it.
	 */
	boolean isTaskpageopen = false;
	LinearLayout addtasklay, createtaskbg;
	ImageView ivaddtask, ivthreedota;

	/**
	 * userAry comes from the launching intent; userAryforGroupEditinfo is reloaded from the local
	 * group table in each onResume and is what the group-info screen receives.
	 */
	JSONArray userAry, userAryforGroupEditinfo;

	TextView tvaddtask, tvremoved;
	LinearLayout laymessagebox;
	LinearLayout layoutBottomSheet;
	BottomSheetBehavior sheetBehavior;

	/**
	 * True while the full-screen image viewer is showing, so the next back press closes the viewer
	 * instead of the page.
	 */
	boolean backPressedFlag = false;
	PhotoView imagerviewer;
	ProgressBar mLoadingViewzoom;
	/**
	 * Screen size in pixels, captured once in onCreate; its width bounds the decoding of gallery
	 * pictures.
	 */
	private Point mSize;

	String dialogblobUrl = "", dialogattachmentpath = "";
	/**
	 * Rebuilt by every loadchat call, so selection state held inside it is lost whenever the list
	 * reloads.
	 */
	MessageChatAdapter commentListAdapter;
	String from;
	Dialog dialog;

	JSONArray responsearray;

	/**
	 * Binds the views, reads the conversation from the intent extras, draws the locally stored
	 * rows and asks the server for a fresh copy, then wires every click, selection and menu
	 * handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chats_conversation_page);
		sendcomment = (ImageView) findViewById(R.id.sendcomment);
		global = new Global(this);
		imagerviewer = (PhotoView) findViewById(R.id.imagezoomer);
		menuSelected = (TextView) findViewById(R.id.menuSelected);
		etchat = (EditText) findViewById(R.id.etchat);

		chatlv = (ListView) findViewById(R.id.chatlv);
		dotsmenu = (RelativeLayout) findViewById(R.id.dotsmenu);
		refreshlay = (RelativeLayout) findViewById(R.id.refreshlay);
		refresh = (ImageView) findViewById(R.id.refresh);
		loading_spinnermss = (ProgressBar) findViewById(R.id.loading_spinnermss);
		ivtakepic = (ImageView) findViewById(R.id.takepic);
		// The "ChatPage" preferences receive the open conversation id below and the "isActive"
		// flag in onResume and onPause.
		ReadStatus = getSharedPreferences("ChatPage", MODE_PRIVATE);
		imagelayout = (RelativeLayout) findViewById(com.pazoinc.app.R.id.imagelayout);

		chatlayout = (RelativeLayout) findViewById(R.id.chatlayout);
		layback = (RelativeLayout) findViewById(R.id.relback);

		rellaylistener = (RelativeLayout) findViewById(R.id.rellaylistener);

		ivthreedota = (ImageView) findViewById(R.id.ivthreedota);
		ivaddtask = (ImageView) findViewById(R.id.ivaddtask);
		laymessagebox = (LinearLayout) findViewById(R.id.laymessagebox);
		tvremoved = (TextView) findViewById(R.id.tvremoved);

		createtaskbg = (LinearLayout) findViewById(R.id.createtaskbg);
		addtasklay = (LinearLayout) findViewById(R.id.addtasklay);
		tvaddtask = (TextView) findViewById(R.id.tvaddtask);
		// The create-task label is a string resource with one placeholder, filled with the
		// globalized word for "task".
		tvaddtask.setText(String.format(getResources().getString(R.string.create_task), Global.globalization("task")));

		// Display size is read once here; onActivityResult relies on mSize being set before any
		// picture comes back.
		Display display = getWindowManager().getDefaultDisplay();
		mSize = new Point();
		display.getSize(mSize);

		// The launching intent must carry extras: this and the following lookups dereference
		// getExtras() directly, and the "isgroup" check calls equals on the value, so a missing
		// "isgroup" extra throws.
		currentuserid = getIntent().getExtras().getString("currentuserid");

		loading_spinnermss.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.MULTIPLY);

		menuSelected.setTypeface(global.typefacenormal);

		groupname = getIntent().getExtras().getString("name");

		// These shared sets are reset for this page. userids collects the other participants: the
		// receiver here for a one-to-one chat, or the group members rebuilt in onResume.
		Global.userids = new HashSet<>();
		Global.ccUsrSet = new HashSet<>();

		if (getIntent().getExtras().getString("isgroup").equals("true")) {
			isgroup = "true";
			dotsmenu.setVisibility(View.VISIBLE);
			groupId = getIntent().getExtras().getString("groupid");
			groupcreator = getIntent().getExtras().getString("groupcreator");
			menuSelected.setText(getIntent().getExtras().getString("groupname"));
			try {
				userAry = new JSONArray(getIntent().getExtras().getString("userary"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Needs groupId and groupcreator from the extras above; it hides the message box when
			// the local member list no longer holds the logged-in user.
			checkifuserRemoved();

		} else {
			isgroup = "false";
			receiverId = getIntent().getExtras().getString("receiverId");
			dotsmenu.setVisibility(View.GONE);
			menuSelected.setText(getIntent().getExtras().getString("name"));
			// One-to-one chats are keyed by the pair of user ids
			groupId = currentuserid + receiverId;
			Global.userids.add(receiverId);
		}

		// A value of "notification" makes onBackPressed open the message tabs instead of only
		// finishing.
		from = getIntent().getExtras().getString("from");

		// Written synchronously with commit so the preference holds this conversation's id before
		// any chat loading starts.
		ReadStatus.edit().putString("groupid", groupId).commit();

		sendcomment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text is trimmed first, so a message made only of spaces is refused with a toast
				// and nothing is stored or sent.
				if (etchat.getText().toString().trim().isEmpty()) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.EnteraComment), Toast.LENGTH_SHORT).show();
				} else {
					// For group chats receiverId is still null here; addcomment then sends only
					// the group id. The input is cleared after the row is stored and the request
					// is started.
					addcomment(groupId, receiverId, etchat.getText().toString().trim(), "comments", global, isgroup);
					etchat.setText("");
				}
			}
		});

		// Local rows are drawn first so the list is not empty while the request runs;
		// getServerChats is issued whatever the local count is, and its reply reloads the list
		// again.
		loadchat(null);
		if (chatlist.size() > 0) {
			getServerChats();
		} else {
			getServerChats();
		}

		// Manual refresh swaps the refresh icon for the spinner; each getServerChats callback
		// swaps them back.
		refreshlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getServerChats();
				loading_spinnermss.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
			}
		});

		// Offers a gallery pick or the in-app camera. Both start an activity for a result, and
		// onActivityResult turns the returned picture into an image message through loadPic.
		ivtakepic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder PicBuilder = new AlertDialog.Builder(ChatsConversationPage.this);
				View dialog = getLayoutInflater().inflate(R.layout.dialog_take_pic, null);
				PicBuilder.setView(dialog);
				PicBuilder.setCancelable(true);
				final AlertDialog PicDialog = PicBuilder.create();
				TextView PicText = (TextView) dialog.findViewById(R.id.dialogHeader);
				TextView gallery = (TextView) dialog.findViewById(R.id.btngallery);
				TextView camera = (TextView) dialog.findViewById(R.id.btncamera);
				PicText.setTypeface(global.typefacebold);
				gallery.setTypeface(global.typeface);
				camera.setTypeface(global.typeface);

				PicDialog.show();

				gallery.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PicDialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, CAPTURE_GALLERYPIC);
					}
				});

				camera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PicDialog.dismiss();
						Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
						startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
					}
				});

			}
		});

		// Multiple-modal choice mode starts an ActionMode on long press. Each check change is
		// handed to the adapter, which only accepts the user's own, non-deleted, non-system rows.
		chatlv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		chatlv.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Both selection records are cleared: the adapter's position map and each model's
				// isSelected flag. getView shows a check mark only while both are set.
				commentListAdapter.removeSelection();
				commentListAdapter.resetSelectedList();
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.menu_delete_chat, menu);
				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				switch (item.getItemId()) {
					case R.id.action_delete_list:
						// Keys of this sparse array are list positions; the models are collected
						// before any database change, because loadchat below replaces the list
						// those positions index.
						SparseBooleanArray selected = commentListAdapter.getSelectedIds();

						ArrayList<ChatModel> selectedItemsList = new ArrayList<>();

						for (int i = (selected.size() - 1); i >= 0; i--) {
							if (selected.valueAt(i)) {
								ChatModel selectedItem = (ChatModel) commentListAdapter.getItem(selected.keyAt(i));
								selectedItemsList.add(selectedItem);
							}
						}
						if (selectedItemsList.size() > 0) {
							for (int i = 0; i < selectedItemsList.size(); i++) {
								ChatModel cht = selectedItemsList.get(i);
								// Synced messages, those with a server chatid, are only marked
								// deleted with a timestamp in svtimeFormat2 so the deletion can be
								// synced; the row stays in the table.
								if (cht.getChatid() != null && !cht.getChatid().isEmpty()) {
									String timeformat = getCurrTimeFormat(svtimeFormat2);
									global.trakdDB.updatedeletechat(cht.getChatid(), timeformat);
								} else {
									// Unsynced messages are removed locally unless the server already assigned an id
									if (!global.isNetworkAvailable()) {
										global.trakdDB.deleteRchatwithuid(cht.getUid());
									} else {
										// Models created in this session keep an empty chatid even
										// after SendChat stored the server id in the database, so
										// the id is looked up again by uid before choosing between
										// marking and removing.
										String chatid = global.trakdDB.getchatid(cht.getUid());
										if (chatid != null && !chatid.isEmpty()) {
											String timeformat = getCurrTimeFormat(svtimeFormat2);
											global.trakdDB.updatedeletechat(chatid, timeformat);
										} else {
											global.trakdDB.deleteRchatwithuid(cht.getUid());
										}
									}
								}
							}
							// Reloading from the database shows the deletions; the sync service is
							// started afterwards so pending changes can go out.
							loadchat(null);
							Global.StartServiceAccordingly(ChatsConversationPage.this);
						}
						// Finishing the mode runs onDestroyActionMode, which clears the selection
						// records.
						mode.finish();
						return true;
					// Select all keeps the action mode open so the user can still delete.
					case R.id.action_select_all:
						commentListAdapter.selectAll();
						return true;
					default:
						return false;
				}
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				Log.e("hello", "hi");
				commentListAdapter.toggleSelection(position, mode);

			}

			@Override
			public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
				// Returning false tells the framework the menu built in onCreateActionMode did not
				// change.
				return false;
			}
		});

		// A tap opens the full-screen viewer for picture messages. The keyboard is hidden first so
		// it does not cover the viewer.
		chatlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// The stored response is a JSON array in text form; only its first object is read.
				ChatModel cht = (ChatModel) chatlv.getItemAtPosition(i);
				try {
					JSONArray ary = new JSONArray(cht.getResponse());
					JSONObject responseObject = ary.optJSONObject(0);
					// A local file path is preferred when the row still has its offline uri; the
					// remote value is passed as the fallback displayImage uses if that file is
					// gone.
					if (responseObject.optString("commentType").equals("img")) {
						if (cht.getOfflineuri() != null && !cht.getOfflineuri().toString().isEmpty()) {
							displayImage(cht.getOfflineuri().getPath(), "offline", responseObject.optString("values"));
						} else {
							displayImage(responseObject.optString("values"), "online", responseObject.optString("values"));
						}
					} else {
						// Rows that are not "img" still open the viewer when they carry a
						// non-empty refAttachment, again preferring the local copy.
						if (responseObject.optString("refAttachment").length() > 0) {
							if (cht.getOfflineuri() != null && !cht.getOfflineuri().toString().isEmpty()) {
								displayImage(cht.getOfflineuri().getPath(), "offline", responseObject.optString("refAttachment"));
							} else {
								displayImage(responseObject.optString("refAttachment"), "online", responseObject.optString("refAttachment"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// The back arrow in the viewer returns to the chat the same way a back press does while
		// the viewer is open.
		layback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				imagelayout.setVisibility(View.GONE);
				chatlayout.setVisibility(View.VISIBLE);
				backPressedFlag = false;

			}
		});

		// The header area routes through onBackPressed so the overlay, viewer and exit order stays
		// in one place.
		rellaylistener.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Group menu: the archive entry is relabeled as group info, and delete-group is shown only
		// when the logged-in user created the group.
		dotsmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final PopupMenu popup = new PopupMenu(ChatsConversationPage.this, ivthreedota);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.archivemenu, popup.getMenu());

				final MenuItem item = popup.getMenu().findItem(R.id.menu_archive);
				MenuItem deleteGroupitem = popup.getMenu().findItem(R.id.menu_delete_group);
				item.setTitle(getResources().getString(R.string.groupinfo));

				// groupcreator comes from the intent extras; the user id comes from the shared
				// login preferences.
				if (groupcreator.equals(Global.loginPref.getString("userid", ""))) {
					deleteGroupitem.setVisible(true);
				}

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {

						if (menuItem.getItemId() == R.id.menu_archive) {

							if (groupcreator.equals(Global.loginPref.getString("userid", ""))) {
								Intent i = new Intent(ChatsConversationPage.this, Editgroup.class);
								i.putExtra("groupname", menuSelected.getText().toString());
								// String concatenation sends the JSON text of the member list
								// loaded in onResume; the creator flag tells Editgroup which form
								// to show.
								i.putExtra("groupusers", userAryforGroupEditinfo + "");
								i.putExtra("groupid", groupId);
								i.putExtra("groupcreator", true);
								startActivity(i);
							} else {
								Intent i = new Intent(ChatsConversationPage.this, Editgroup.class);
								i.putExtra("groupname", menuSelected.getText().toString());
								i.putExtra("groupusers", userAryforGroupEditinfo + "");
								i.putExtra("groupid", groupId);
								i.putExtra("groupcreator", false);
								startActivity(i);
							}

						}

						if (menuItem.getItemId() == R.id.menu_delete_group) {
							deleteGroupConfirmation();
						}

						return true;
					}
				});
				popup.show();
			}
		});

		tvaddtask.setTypeface(global.typefacebold);
		// Closing the overlay first re-enables the chat input, so returning from NewMessage leaves
		// the page in its normal state.
		tvaddtask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideCreateTask();
				// "questiontype" is stored before NewMessage starts, so it is already written when
				// that screen opens.
				SharedPreferences msgdata = getSharedPreferences("MessageData", Context.MODE_PRIVATE);
				Intent i = new Intent(ChatsConversationPage.this, NewMessage.class);
				i.putExtra("isgroup", isgroup);
				i.putExtra("groupid", groupId);
				i.putExtra("receiverid", receiverId);
				msgdata.edit().putString("questiontype", "question").commit();
				startActivity(i);
			}
		});

		// One icon both opens and closes the create-task overlay, following isTaskpageopen.
		ivaddtask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTaskpageopen) {
					hideCreateTask();
				} else {
					showCreatetask();
				}
			}
		});

	}

	/**
	 * Asks for confirmation; only the positive button calls deleteGroup, and the dialog is
	 * dismissed right after the asynchronous request is started.
	 */
	void deleteGroupConfirmation() {
		new AlertDialog.Builder(ChatsConversationPage.this).setTitle("Delete Group").setMessage("Are you sure you want to Delete this Group?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteGroup();
				dialog.dismiss();
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Deletes the group on the server behind a blocking progress dialog, then removes it locally
	 * and returns to the message tabs. Every callback dismisses the dialog first.
	 */
	public void deleteGroup() {

		global.loadDialog(this, true);
		global.changeDialog(getResources().getString(R.string.delettingpleasewait));

		// Request body holds the API key, site id, group id and the current time in svtimeFormat1.
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("apiKey", global.getApikey());
			jsonBody.put("siteId", global.getSiteId());
			jsonBody.put("groupId", groupId);
			jsonBody.put("time", Global.getCurrTimeFormat(Global.svtimeFormat1));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The reply arrives through RequestListener; onSuccess still has to check the status
		// field, because the server reports refusals with a message instead of an error code.
		AsyncRequestHandler.getInstance().makeRequest(jsonBody, Global.formatLink(Global.deleteGroup), this, new RequestListener() {

			@Override
			public void onSuccess(int status, Header[] headers, final JSONObject responsearray) {

				global.dismissAlertDialog();
				String deletestatus = responsearray.optString("status");
				if (deletestatus != null) {
					// matches treats "1" as a whole-string pattern, so "1" succeeds while "10" or
					// " 1" falls to the toast with the server's msg text.
					if (deletestatus.matches("1")) {
						// The local group is removed only after the server confirms; this page is
						// then finished and the tabs screen started.
						Global.trakdDB.deleteGroupFromDB(groupId);
						Toast.makeText(ChatsConversationPage.this, getResources().getString(R.string.groupdeleted), Toast.LENGTH_SHORT).show();
						ChatsConversationPage.this.finish();
						Intent i = new Intent(ChatsConversationPage.this, MessagesTabs.class);
						startActivity(i);

					} else {
						Toast.makeText(ChatsConversationPage.this, responsearray.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
			}

			// A 401 means the stored credentials were refused: it is logged to analytics and
			// deleteAllRecords is called. Other errors only show a toast.
			@Override
			public void onFailure(int status, Header[] headers, JSONObject errorResponse) {
				global.dismissAlertDialog();
				// Same 401 handling as onFailure, for failures that come with a throwable instead
				// of a JSON body.
				if (status == 401) {
					global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials archive", "Message chat");
					global.deleteAllRecords(getApplicationContext());
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailureThrowable(int status, Header[] headers, String errorResponse, Throwable throwable) {
				global.dismissAlertDialog();
				if (status == 401) {
					global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials archive", "Message chat");
					global.deleteAllRecords(getApplicationContext());
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorincontactingserver), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Updates the message box for a group member. The creator is never checked and keeps the box;
	 * for everyone else the decision rests only on the member list stored in the database.
	 */
	void checkifuserRemoved() {
		if (!groupcreator.equals(Global.loginPref.getString("userid", ""))) {
			JSONArray groupusersary;
			try {
				// The stored member list is JSON text; a parse failure leaves the current
				// visibility untouched.
				groupusersary = new JSONArray(Global.trakdDB.getGroupUsers(groupId));

				boolean isMember = false;
				String loginUserId = Global.loginPref.getString("userid", "");
				for (int i = 0; i < groupusersary.length(); i++) {
					if (groupusersary.optString(i).equals(loginUserId)) {
						isMember = true;
						break;
					}
				}
				// Membership shows the input box and hides the removed notice; otherwise the
				// reverse, so a removed user can still read but not type.
				if (isMember) {
					userRemoved = false;
					laymessagebox.setVisibility(View.VISIBLE);
					tvremoved.setVisibility(View.GONE);
				} else {
					userRemoved = true;
					laymessagebox.setVisibility(View.GONE);
					tvremoved.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds one comma-separated text of member names with the creator's entry first. For example,
	 * ids a, b, c with b as creator and names A, B, C give "B - Created by , A , C"; if the
	 * creator is last its suffix is " - Creator ," instead. Names that resolve to the text "null"
	 * are left out, and an exception on one member only skips that member.
	 */
	String returnUsernamesnames(JSONArray ary, String groupcreator) {
		String usersofgroup;
		StringBuilder newname = new StringBuilder();
		String creator = "";
		for (int i = 0; i < ary.length(); i++) {
			// The last member gets no trailing separator, so the result does not end with a comma.
			if (i + 1 == ary.length()) {
				try {
					if (ary.optString(i).equals(groupcreator)) {
						if (!Global.getUsernameFromUsermap(ary.optString(i)).equals(null) && !Global.getUsernameFromUsermap(ary.optString(i)).equals("null")) {
							creator = Global.getUsernameFromUsermap(ary.optString(i)) + " - Creator " + ",";
						}
					} else {
						if (!Global.getUsernameFromUsermap(ary.optString(i)).equals(null) && !Global.getUsernameFromUsermap(ary.optString(i)).equals("null")) {
							newname.append(Global.getUsernameFromUsermap(ary.optString(i)));
						}
					}
				} catch (Exception e) {

				}

			} else {
				try {
					if (ary.optString(i).equals(groupcreator)) {
						if (!Global.getUsernameFromUsermap(ary.optString(i)).equals(null) && !Global.getUsernameFromUsermap(ary.optString(i)).equals("null")) {
							creator = Global.getUsernameFromUsermap(ary.optString(i)) + " - Created by , ";
						}
					} else {
						if (!Global.getUsernameFromUsermap(ary.optString(i)).equals(null) && !Global.getUsernameFromUsermap(ary.optString(i)).equals("null")) {
							newname.append(Global.getUsernameFromUsermap(ary.optString(i)) + " , ");
						}
					}
				} catch (Exception e) {

				}

			}
		}
		// The creator's entry is prepended whatever its position in the array was.
		usersofgroup = creator + newname.toString();
		return usersofgroup;
	}

	/**
	 * Shows a title-less dialog listing one row per comma-separated part of the given text, each
	 * trimmed, with a close button.
	 */
	void LoadDeptfilter(String groupusernames, String groupname) {
		dialog = new Dialog(ChatsConversationPage.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.newdialog);

		LinearLayout parent = (LinearLayout) dialog.findViewById(R.id.parent);
		TextView tvheader = (TextView) dialog.findViewById(R.id.tvheader);
		// The header first gets the upper-cased globalized "sites" label and is replaced by
		// groupname a few lines below.
		tvheader.setText(String.format("%1$s", Global.globalization("sites")).toUpperCase());
		TextView btnsubmit = (TextView) dialog.findViewById(R.id.btnsubmit);
		TextView tvsites = (TextView) dialog.findViewById(R.id.tvsites);
		tvsites.setVisibility(View.GONE);
		btnsubmit.setTypeface(global.typefacenormal);
		btnsubmit.setText(Global.globalization(getResources().getString(R.string.close)).toUpperCase());

		// Splitting "B - Created by , A , C" on commas gives three rows: "B - Created by", "A" and
		// "C".
		String[] alldeptname = groupusernames.split(",");

		tvheader.setText(groupname);
		tvsites.setTypeface(global.typefacebold);
		tvheader.setTypeface(global.typefacenormal);
		// Each row is inflated separately; a failure on one row is logged and the remaining rows
		// are still added.
		for (int i = 0; i < alldeptname.length; i++) {
			try {

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.row_textview, null);
				TextView tvname = (TextView) rowView.findViewById(R.id.tvname);

				tvname.setTypeface(global.typefacenormal);
				tvname.setText(alldeptname[i].trim());

				parent.addView(rowView);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		btnsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Switches to the full-screen viewer and loads the picture with Picasso. os "online" loads
	 * imagedisplay as a URL; any other value loads it as a file path, or bloburl when that file no
	 * longer exists. Both load callbacks hide the spinner.
	 */
	void displayImage(String imagedisplay, String os, String bloburl) {
		backPressedFlag = true;
		mLoadingViewzoom = (ProgressBar) findViewById(R.id.mLoadingViewzoom);
		mLoadingViewzoom.setVisibility(View.VISIBLE);
		imagelayout.setVisibility(View.VISIBLE);
		chatlayout.setVisibility(View.GONE);
		// backPressedFlag is already set above, so a back press during loading also closes the
		// viewer.
		if (os.equals("online")) {
			Picasso.with(this).load(imagedisplay).centerInside().fit().into(imagerviewer, new Callback() {
				@Override
				public void onSuccess() {
					mLoadingViewzoom.setVisibility(View.GONE);
				}

				@Override
				public void onError() {
					mLoadingViewzoom.setVisibility(View.GONE);
				}
			});
		} else {
			// The local copy is checked because the file written when the picture was sent may
			// have been removed since.
			File imageloc = new File(imagedisplay);
			if (imageloc.exists()) {
				Picasso.with(this).load(imageloc).centerInside().fit().into(imagerviewer, new Callback() {
					@Override
					public void onSuccess() {
						mLoadingViewzoom.setVisibility(View.GONE);
					}

					@Override
					public void onError() {
						mLoadingViewzoom.setVisibility(View.GONE);
					}
				});
			} else {
				// Fallback to the remote location when the local file is missing.
				Picasso.with(this).load(bloburl).centerInside().fit().into(imagerviewer, new Callback() {
					@Override
					public void onSuccess() {
						mLoadingViewzoom.setVisibility(View.GONE);
					}

					@Override
					public void onError() {
						mLoadingViewzoom.setVisibility(View.GONE);
					}
				});
			}
		}
	}


	/**
	 * Opens the create-task overlay and disables typing, camera and send, so no message can be
	 * started behind it.
	 */
	void showCreatetask() {
		etchat.setEnabled(false);
		ivtakepic.setEnabled(false);
		sendcomment.setEnabled(false);
		createtaskbg.setVisibility(View.VISIBLE);
		addtasklay.setVisibility(View.VISIBLE);
		ivaddtask.setImageDrawable(getResources().getDrawable(R.drawable.create_question_back));
		isTaskpageopen = true;
	}

	/**
	 * Reverses showCreatetask exactly, restoring input and the chat icon.
	 */
	void hideCreateTask() {
		etchat.setEnabled(true);
		ivtakepic.setEnabled(true);
		sendcomment.setEnabled(true);
		createtaskbg.setVisibility(View.GONE);
		addtasklay.setVisibility(View.GONE);
		ivaddtask.setImageDrawable(getResources().getDrawable(R.drawable.create_question_chat));
		isTaskpageopen = false;
	}

	/**
	 * Back closes the create-task overlay first, then the image viewer, and only then leaves the
	 * page.
	 */
	@Override
	public void onBackPressed() {

		if (isTaskpageopen) {
			hideCreateTask();
		} else if (backPressedFlag) {
			imagelayout.setVisibility(View.GONE);
			chatlayout.setVisibility(View.VISIBLE);
			backPressedFlag = false;
		} else {
			// Pages opened from a notification start the message tabs after finishing, instead of
			// only finishing.
			if (from != null && from.equals("notification")) {
				finish();
				startActivity(new Intent(ChatsConversationPage.this, MessagesTabs.class));
			} else {
				finish();
			}

		}

	}

	/**
	 * Camera results are sent as they are, using the returned data uri. Gallery picks are copied
	 * first: decoded at reduced size, turned upright, saved as a PNG in the app's file area and
	 * sent from that copy. Any other result, including a cancel, does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
			loadPic(data.getData(), groupId, receiverId, "comments");
		} else if (requestCode == CAPTURE_GALLERYPIC && resultCode == RESULT_OK) {
			// The picked uri is resolved to a file path through Global.getPath; nothing happens
			// when that file does not exist.
			final Uri selectedImage = data.getData();

			final String filepath = Global.getPath(getApplicationContext(), selectedImage);

			File imgFile = new File(filepath);
			if (imgFile.exists()) {
				// Width and height bounds are both the screen width; on a screen 1080 pixels wide
				// the picture is decoded to fit roughly 1080 by 1080.
				Bitmap myBitmap = ImageUtility.decodeSampledBitmapFromPath(filepath, mSize.x, mSize.x);

				// Apply the EXIF orientation so the stored copy is upright
				Matrix matrix = new Matrix();
				int orientation = Global.getExifOrientation(filepath);
				matrix.postRotate(orientation);
				// Bitmap.createBitmap with the rotation matrix produces the upright copy;
				// filtering is on to smooth the rotated pixels.
				Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

				// The pictures folder must exist or be creatable; if neither holds, the pick is
				// dropped silently.
				final File folder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.storedpics_folder));
				if (folder.exists() || folder.mkdirs()) {

					String n = (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date());
					String mMimeType = SupportMethods.getMimeTypeFromUri(getApplicationContext(), selectedImage);

					// The output path comes from SupportMethodsImages based on the picked file's
					// MIME type.
					String fName = SupportMethodsImages.getFileNameBasedOnType(getApplicationContext(), false, rotatedBitmap, mMimeType);


					final File myPath = new File(fName);
					try {
						// PNG output is written and closed before loadPic reads the path, so the
						// message refers to a complete file.
						myPath.createNewFile();
						OutputStream fout = null;
						fout = new FileOutputStream(myPath);
						// PNG is lossless, so the quality value of 100 has no effect on the
						// output.
						rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
						fout.flush();
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
						// A failed write removes the partial file and stops here, so no message is
						// created for a picture that was not saved.
						myPath.delete();
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.unabletosavephoto), Toast.LENGTH_SHORT).show();
						return;
					}

					// Uri.parse on a plain path yields a uri whose getPath is that path, which is
					// what loadPic uses to find the file.
					loadPic(Uri.parse(myPath.toString()), groupId, receiverId, "comments");
				}
			}
		}
	}

	/**
	 * Creates an image message: builds the request, stores an "offline" row with the local file
	 * uri, appends the row to the list, records the file as media, posts the request and starts
	 * the sync service when online. The uri must point at a readable local file because its path
	 * and file name are used directly.
	 */
	public void loadPic(Uri uri, String groupid, final String receiverid, final String type) {

		final Uri imagelocationuri = uri;
		// The file name alone is used to derive the attachment location and later to look up the
		// media sync state in getView.
		final File imageUrifile = new File(imagelocationuri.getPath());
		final String imageName = (imageUrifile.getName());

		// The value global.getImageUploadUrl gives for the file name is stored as refAttachment,
		// the address rows fall back to when no local copy exists.
		final String s3FileName = global.getImageUploadUrl(imageName);

		// Group messages send the group id; one-to-one messages send an empty group id. receiverId
		// is sent in both cases.
		jsonparams = new JSONObject();
		String uuid = UUID.randomUUID().toString();

		JSONObject commentjOBJ = new JSONObject();
		try {

			jsonparams.put("apiKey", global.getApikey());
			jsonparams.put("type", "comments");
			if (isgroup.equals("true")) {
				jsonparams.put("groupId", groupid);
			} else {
				jsonparams.put("groupId", "");
			}
			jsonparams.put("receiverId", receiverid);
			jsonparams.put("time", getCurrTimeFormat(svtimeFormat2));

			// values stays empty for pictures; the picture is only reachable through refAttachment
			// or the local offlineUri.
			commentjOBJ.put("values", "");
			commentjOBJ.put("type", "img");
			commentjOBJ.put("refAttachment", s3FileName);

			jsonparams.put("response", commentjOBJ);
			jsonparams.put("uid", uuid + "");

		} catch (JSONException e) {
		}

		// A second reading of the current time in svtimeFormat2, from which the display time, the
		// day string and the epoch milliseconds are all derived.
		String timeinms = getCurrTimeFormat(svtimeFormat2);

		// Store the message locally as offline until the server confirms it
		HashMap<String, String> chatlistchildinfo = new HashMap<String, String>();
		chatlistchildinfo.put("uid", uuid);
		chatlistchildinfo.put("response", new JSONArray().put(commentjOBJ) + "");
		chatlistchildinfo.put("receiverid", receiverid);
		chatlistchildinfo.put("senderuserid", currentuserid);
		chatlistchildinfo.put("TYPE", type);
		chatlistchildinfo.put("time", timeinms);
		// Rows start as "offline" and are keyed by the same uid as the request, so SendChat's
		// reply can find this row.
		chatlistchildinfo.put("status", "offline");
		// commentTime is the bubble time in mobtimeFormat2; synctime in mobtimeFormat5 is the day
		// string getView compares for date headers.
		chatlistchildinfo.put("commentTime", convertTimeFormat(timeinms, svtimeFormat2, mobtimeFormat2));
		// timeinms holds epoch milliseconds parsed from the svtimeFormat2 text, written as a
		// decimal string.
		chatlistchildinfo.put("timeinms", getSchCreatedDateformat2(timeinms) + "");
		chatlistchildinfo.put("responsePrivate", "");
		chatlistchildinfo.put("deleteSync", "");
		chatlistchildinfo.put("deletedTime", "");
		chatlistchildinfo.put("isDeleted", "false");
		chatlistchildinfo.put("isgroup", isgroup + "");
		chatlistchildinfo.put("groupid", groupid);
		chatlistchildinfo.put("synctime", convertTimeFormat(timeinms, svtimeFormat2, mobtimeFormat5));
		chatlistchildinfo.put("offlineUri", imagelocationuri + "");

		// The database row is written before the in-memory model so a reload from the table
		// already contains this message.
		global.trakdDB.insertchat(chatlistchildinfo);

		// The in-memory model starts with an empty chatid; that empty id keeps the quote buttons
		// hidden for this message.
		ChatModel cm = new ChatModel();
		cm.setChatid("");
		cm.setResponse(new JSONArray().put(commentjOBJ) + "");
		cm.setReceiverid(receiverid);
		cm.setSenderuserid(currentuserid);
		cm.setTYPE(type);
		cm.setStatus("offline");
		cm.setCommentTime(convertTimeFormat(timeinms, svtimeFormat2, mobtimeFormat2));
		cm.setTimeinms(getSchCreatedDateformat2(timeinms) + "");
		if (imagelocationuri != null) {
			cm.setOfflineuri(imagelocationuri);
		} else {
			cm.setOfflineuri(null);
		}

		cm.setSynctime(convertTimeFormat(timeinms, svtimeFormat2, mobtimeFormat5));
		cm.setResponsePrivate("");
		cm.setDeleteSync("");
		cm.setDeletedTime("");
		cm.setIsDeleted("false");
		cm.setIsgroup(isgroup);
		cm.setGroupid(groupid);

		// The model is appended and loadchat copies the list into a new one, rebuilding the
		// adapter so the new bubble appears at the bottom.
		chatlist.add(cm);
		loadchat(chatlist);

		// The file path is recorded as media; getView asks the media table whether this file is
		// synced before offering quote buttons on the user's own pictures.
		HashMap<String, String> medialog = new HashMap<String, String>();
		medialog.put("mediafile", imagelocationuri.getPath());
		global.trakdDB.insertMedia(medialog);

		// The message is posted even when offline; the sync service is started afterwards only
		// when the network is up.
		SendChat(jsonparams, global);

		if (global.isNetworkAvailable()) {
			Global.StartServiceAccordingly(ChatsConversationPage.this);
		}
	}

	/**
	 * Creates a text message the same way loadPic creates a picture: request body, "offline" row
	 * keyed by a random uid, model appended and shown, group preview updated, then SendChat. The
	 * global and isgroup parameters hide the fields of the same name inside this method.
	 */
	public void addcomment(String groupid, final String receiverid, String val, String type, final Global global, String isgroup) {

		jsonparams = new JSONObject();
		String uuid = UUID.randomUUID().toString();

		JSONObject commentjOBJ = new JSONObject();
		try {

			jsonparams.put("apiKey", global.getApikey());
			jsonparams.put("type", "comments");
			// Group messages carry only the group id; one-to-one messages carry an empty group id
			// plus the receiver id.
			if (isgroup.equals("true")) {
				jsonparams.put("groupId", groupid);
			} else {
				jsonparams.put("groupId", "");
				jsonparams.put("receiverId", receiverid);
			}

			jsonparams.put("time", getCurrTimeFormat(svtimeFormat2));

			// The text goes in values with type "text", the shape getView's comments branch reads.
			commentjOBJ.put("values", val);
			commentjOBJ.put("type", "text");
			jsonparams.put("response", commentjOBJ);

			jsonparams.put("uid", uuid + "");

		} catch (JSONException e) {
		}

		// The displayed times, the day string and the epoch milliseconds all come from this one
		// time string, as in loadPic.
		String timeinms = getCurrTimeFormat(svtimeFormat2);

		HashMap<String, String> chatlistchildinfo = new HashMap<String, String>();
		chatlistchildinfo.put("uid", uuid);
		chatlistchildinfo.put("response", new JSONArray().put(commentjOBJ) + "");
		chatlistchildinfo.put("receiverid", receiverid);
		chatlistchildinfo.put("senderuserid", currentuserid);
		chatlistchildinfo.put("TYPE", type);
		chatlistchildinfo.put("time", timeinms);
		chatlistchildinfo.put("status", "offline");
		chatlistchildinfo.put("commentTime", convertTimeFormat(timeinms, svtimeFormat2, mobtimeFormat2));
		chatlistchildinfo.put("timeinms", getSchCreatedDateformat2(timeinms) + "");
		chatlistchildinfo.put("responsePrivate", "");
		chatlistchildinfo.put("deleteSync", "");
		chatlistchildinfo.put("deletedTime", "");
		chatlistchildinfo.put("isDeleted", "false");
		chatlistchildinfo.put("isgroup", isgroup + "");
		chatlistchildinfo.put("groupid", groupid);
		chatlistchildinfo.put("synctime", convertTimeFormat(timeinms, svtimeFormat2, mobtimeFormat5));

		// The table is written before the list is rebuilt, matching the order used for pictures.
		global.trakdDB.insertchat(chatlistchildinfo);

		ChatModel cm = new ChatModel();
		cm.setChatid("");
		cm.setResponse(new JSONArray().put(commentjOBJ) + "");
		cm.setReceiverid(receiverid);
		cm.setSenderuserid(currentuserid);
		cm.setTYPE(type);
		cm.setStatus("offline");
		cm.setIsDeleted("false");
		cm.setCommentTime(convertTimeFormat(timeinms, svtimeFormat2, mobtimeFormat2));
		cm.setTimeinms(getSchCreatedDateformat2(timeinms) + "");
		cm.setSynctime(convertTimeFormat(timeinms, svtimeFormat2, mobtimeFormat5));
		cm.setResponsePrivate("");
		cm.setDeleteSync("");
		cm.setDeletedTime("");
		cm.setIsgroup(isgroup);
		cm.setGroupid(groupid);
		// Any exception while appending or redrawing is ignored, so the preview update and the
		// post below still run.
		try {
			chatlist.add(cm);
			loadchat(chatlist);
		} catch (Exception e) {
		}

		// Latest message preview for the group list
		JSONObject groupObject = new JSONObject();
		// The preview holds the message text in the same type/values shape as the message itself,
		// wrapped in a one-element array.
		JSONObject groupResponseObject = new JSONObject();
		try {
			groupResponseObject.put("type", "text");
			groupResponseObject.put("values", val);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		JSONArray groupResponseAry = new JSONArray();
		groupResponseAry.put(groupResponseObject);
		try {
			groupObject.put("receiverId", receiverid);
			groupObject.put("userId", currentuserid);
			groupObject.put("response", groupResponseAry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The group's latest time is stored in epoch milliseconds together with the preview JSON
		// text.
		global.trakdDB.updateGroupLatestTime(groupid, Global.getCurrTimeinMillisecs() + "", groupObject + "");

		// Posting happens last, after the local row exists, so a reply can always match a stored
		// uid.
		SendChat(jsonparams, global);
	}

	/**
	 * Posts one message and, on status "1", writes the server's _id and time onto the local row
	 * whose uid the reply echoes. The visible list is not reloaded, so in-memory models keep their
	 * empty chatid until the next loadchat(null).
	 */
	void SendChat(JSONObject jsonparams, final Global globallocal) {
		Log.i("chatparams", jsonparams + "");
		AsyncRequestHandler.getInstance().makeRequest(jsonparams, Global.formatLink(Global.groupchatrespond), this, new RequestListener() {

			@Override
			public void onSuccess(int status, Header[] headers, final JSONObject response) {
				// Any status other than "1" leaves the local row exactly as it was written, still
				// marked offline.
				String status_val = response.optString("status");
				if (status_val != null) {
					if (status_val.matches("1")) {
						String time = response.optJSONObject("result").optString("time");
						// The row is matched by the top-level "uid" of the reply; the id and time
						// are read from its "result" object.
						global.trakdDB.updatechatid(response.optJSONObject("result").optString("_id"), response.optString("uid"), time);
					}
				}

			}

			@Override
			public void onFailure(int status, Header[] headers, JSONObject errorResponse) {
				// A 401 is logged to analytics and deleteAllRecords is called; other failures
				// leave the offline row in place without telling the user.
				if (status == 401) {
					globallocal.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials", "Message Chat page");
					globallocal.deleteAllRecords(getApplicationContext());
				}
			}

			@Override
			public void onFailureThrowable(int status, Header[] headers, String errorResponse, Throwable throwable) {
				if (status == 401) {
					globallocal.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials", "Message Chat page");
					globallocal.deleteAllRecords(getApplicationContext());
				}

			}
		});
	}

	/**
	 * Fetches the whole conversation from the server. On status "1" the local rows for groupId are
	 * deleted and the reply is stored by savechat, which reloads the list when done.
	 */
	void getServerChats() {
		JSONObject jsonBody = new JSONObject();
		// The responsearray field is reset here; the callback works on its own response parameter.
		responsearray = new JSONArray();
		try {
			jsonBody.put("apiKey", global.getApikey());
			// Groups are requested by group id and one-to-one chats by receiver id.
			if (isgroup.equals("true")) {
				jsonBody.put("groupId", groupId);
			} else {
				jsonBody.put("receiverId", receiverId);
			}
			Log.i("chatparams", jsonBody + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AsyncRequestHandler.getInstance().makeRequest(jsonBody, Global.formatLink(Global.chatslist), this, new RequestListener() {

			@Override
			public void onSuccess(int status, Header[] headers, final JSONObject response) {
				try {
					// Every callback restores the refresh icon and hides the spinner; view errors
					// are ignored so the reply is still processed.
					refresh.setVisibility(View.VISIBLE);
					loading_spinnermss.setVisibility(View.GONE);
				} catch (Exception e) {
				}
				String status_val = response.optString("status");
				if (status_val != null) {
					if (status_val.matches("1")) {
						// Local rows are deleted before the new ones are inserted. The deletion
						// runs on this thread while the insert runs on a worker thread started by
						// savechat.
						global.trakdDB.deleteChat(groupId);
						// optJSONArray gives null when "responses" is missing or not an array;
						// that value is handed on as it is.
						savechat(response.optJSONArray("responses"));
					}
				}

			}

			@Override
			public void onFailure(int status, Header[] headers, JSONObject errorResponse) {
				try {
					refresh.setVisibility(View.VISIBLE);
					loading_spinnermss.setVisibility(View.GONE);
				} catch (Exception e) {
				}
				if (status == 401) {
					global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials getserverchats", "Chat Conversation Page");
					global.deleteAllRecords(getApplicationContext());
				}
			}

			@Override
			public void onFailureThrowable(int status, Header[] headers, String errorResponse, Throwable throwable) {
				try {
					refresh.setVisibility(View.VISIBLE);
					loading_spinnermss.setVisibility(View.GONE);
				} catch (Exception e) {
				}

				if (status == 401) {
					global.addAnalytics("Logout", getApplicationContext(), "401 Unauthorized Credentials getserverchats", "Chat Conversation Page");
					global.deleteAllRecords(getApplicationContext());
				}
			}
		});
	}

	/**
	 * Inserts the server rows on a new thread so the database work stays off the main thread, then
	 * reloads the list on the UI thread.
	 */
	void savechat(final JSONArray response) {
		Thread threadA = new Thread(new Runnable() {
			@Override
			public void run() {
				// currentuserid and isgroup are passed so the database layer receives them along
				// with each inserted row.
				global.trakdDB.insertAllChats(response, currentuserid, isgroup);
				// loadchat touches views, so it has to run back on the UI thread through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadchat(null);
					}
				});

			}
		});
		threadA.start();

	}

	/**
	 * Replaces chatlist with a new list copied from the given models, or from the database rows
	 * for groupId when the argument is null, then binds a fresh adapter and moves to the end of
	 * the list.
	 */
	void loadchat(ArrayList<ChatModel> chats) {
		// Callers may pass the current chatlist itself; after this reassignment the old list is
		// still reachable through the parameter, so addAll copies every row.
		chatlist = new ArrayList<>();
		if (chats != null) {
			chatlist.addAll(chats);
		} else {
			chatlist.addAll(global.trakdDB.getchats(groupId));
		}

		// Any exception from clearing the child views is ignored; the new adapter replaces the
		// rows regardless.
		try {
			chatlv.removeAllViews();
		} catch (Exception e) {
		}
		// A new adapter starts with an empty selection map, so any reload drops the multi-choice
		// selection.
		commentListAdapter = new MessageChatAdapter(ChatsConversationPage.this, chatlist);
		chatlv.setAdapter(commentListAdapter);
		// Selecting the position equal to the row count puts the list at its end, where the newest
		// message is.
		chatlv.setSelection(chatlist.size());

	}

	/**
	 * Parses a time in svtimeFormat1 in the device's default time zone and returns epoch
	 * milliseconds; pushed messages use this format.
	 */
	public long getSchCreatedDate(String dateNtime) {
		SimpleDateFormat formatter = new SimpleDateFormat(svtimeFormat1);
		// The default time zone means the same text gives different milliseconds on devices set to
		// different zones.
		formatter.setTimeZone(TimeZone.getDefault());
		Date value = null;
		try {
			value = formatter.parse(dateNtime);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return value.getTime();
	}

	/**
	 * Same as getSchCreatedDate but for svtimeFormat2, the format of the times this page creates
	 * for outgoing messages.
	 */
	public long getSchCreatedDateformat2(String dateNtime) {
		SimpleDateFormat formatter = new SimpleDateFormat(svtimeFormat2);
		formatter.setTimeZone(TimeZone.getDefault());
		Date value = null;
		try {
			value = formatter.parse(dateNtime);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return value.getTime();
	}

	/**
	 * Marks the page active, reloads from the table to pick up rows written while the page was
	 * away, registers the receiver and, for groups, refreshes the title and the participant set
	 * from the database.
	 */
	@Override
	protected void onResume() {
		ReadStatus = getSharedPreferences("ChatPage", MODE_PRIVATE);
		// The flag is committed before the receiver is registered.
		ReadStatus.edit().putString("isActive", "true").commit();
		loadchat(null);

		IntentFilter filter = new IntentFilter(MessageReceiver.PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MessageReceiver();
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		Global.setAppStateForeground(this);

		if (isgroup.equals("true")) {

			HashMap<String, String> grpinfo = new HashMap<String, String>();
			// The title is read from the table so a rename made in the group-info screen shows
			// after returning.
			grpinfo = global.trakdDB.getgroup(groupId);

			menuSelected.setText(grpinfo.get("groupname"));

			// Global.userids is rebuilt as every stored member except the current user, plus the
			// creator when someone else created the group. For example, members u1 and u2 with
			// current user u1 and creator u3 give the set u2, u3.
			Global.userids.clear();

			try {
				userAryforGroupEditinfo = new JSONArray(global.trakdDB.getGroupUsers(groupId));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			for (int i = 0; i < userAryforGroupEditinfo.length(); i++) {
				try {
					Global.userids.add(userAryforGroupEditinfo.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// The current user is removed after all members are added, so they never end up in the
			// set of other participants.
			Global.userids.remove(currentuserid);

			if (!groupcreator.equals(currentuserid)) {
				Global.userids.add(groupcreator);
			}
		}

		// super.onResume runs last, after all of this page's state has been restored.
		super.onResume();
	}

	/**
	 * Mirrors onResume: marks the app and the page inactive and unregisters the receiver.
	 */
	@Override
	protected void onPause() {

		Global.setAppStateBackground(this);

		ReadStatus = getSharedPreferences("ChatPage", MODE_PRIVATE);
		ReadStatus.edit().putString("isActive", "false").commit();
		// Exceptions from unregistering are ignored, for example when no receiver is registered.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {

		}
		super.onPause();
	}

	/**
	 * Binds chat models to the rowmessagechat layout. Each row holds every bubble variant, and
	 * getView shows the one matching the model. The adapter also keeps the multi-choice selection
	 * as a map from position to true.
	 */
	public class MessageChatAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Activity activity;
		/**
		 * comments is the same list object the activity holds in chatlist, so toggleSelection and
		 * selectAll, which read chatlist, see the same rows getView draws.
		 */
		private ArrayList<ChatModel> comments;
		String imagelocUri;
		Global global;
		HashMap<String, String> questionMap;
		private JSONObject issueObj;
		private int myissueCount = 0;
		/**
		 * Keys are list positions of selected rows; only true values are stored, since deselection
		 * deletes the key.
		 */
		private SparseBooleanArray mSelectedItemsIds;

		public MessageChatAdapter(Activity a, ArrayList<ChatModel> q) {
			activity = a;
			comments = q;
			global = new Global(a);
			mSelectedItemsIds = new SparseBooleanArray();
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int location) {
			return (Object) comments.get(location);
		}

		/**
		 * Replaces the contents in place; since this list is also the activity's chatlist, that
		 * list changes too.
		 */
		public void updateReceiptsList(ArrayList<ChatModel> newlist) {
			comments.clear();
			comments.addAll(newlist);
			this.notifyDataSetChanged();
		}


		/**
		 * Picks and fills one bubble per row: a system log header, a deleted-message note, a
		 * quoted feedback block, or a text or picture bubble. Own messages are right-aligned with
		 * the "mymsgs" background, others left-aligned. Recycled rows keep whatever a branch does
		 * not set, so each branch sets the visibility of the blocks it uses.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// The inflater is fetched lazily on the first getView call and reused.
			if (inflater == null)

				inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The ViewHolder pattern: a new row resolves all its child views once and stores them
			// in its tag; recycled rows reuse them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.rowmessagechat, null);

				holder.tvusername = (TextView) convertView.findViewById(R.id.user);
				holder.tvcomment = (TextView) convertView.findViewById(R.id.comment);
				holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.commentLayout);
				holder.ll_image = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
				holder.imagechildlayout = (LinearLayout) convertView.findViewById(R.id.imagechildlayout);
				holder.answerheader = (TextView) convertView.findViewById(R.id.answerheader);
				holder.ll_layoutdirection = (LinearLayout) convertView.findViewById(R.id.layoutDirection);
				holder.ll_response = (LinearLayout) convertView.findViewById(R.id.layoutcom);
				holder.layresponseimg = (RelativeLayout) convertView.findViewById(R.id.layresponseimg);
				holder.mLoadingViewres = (ProgressBar) convertView.findViewById(R.id.mLoadingViewres);
				holder.resimg = (ImageView) convertView.findViewById(R.id.resimg);
				holder.rescomment = (TextView) convertView.findViewById(R.id.rescomment);
				holder.restime = (TextView) convertView.findViewById(R.id.restime);
				holder.imgquote = (TextView) convertView.findViewById(R.id.imgquoteright);
				holder.imgquoteleft = (TextView) convertView.findViewById(R.id.imgquoteleft);
				holder.resquote = (TextView) convertView.findViewById(R.id.resquote);
				holder.imcomment = (ImageView) convertView.findViewById(R.id.photo1);
				holder.tvcomtime = (TextView) convertView.findViewById(R.id.commenttime);
				holder.tvpictime = (TextView) convertView.findViewById(R.id.imagetime);
				holder.piccomment = (TextView) convertView.findViewById(R.id.piccomment);
				holder.tvcommentresp = (TextView) convertView.findViewById(R.id.commentresp);
				holder.tvcomtimeresp = (TextView) convertView.findViewById(R.id.commentresptime);
				holder.sectionDate = (TextView) convertView.findViewById(R.id.sectiondate);
				holder.pb = (ProgressBar) convertView.findViewById(R.id.mLoadingView);
				holder.layoutquestion = (LinearLayout) convertView.findViewById(R.id.layoutquestion);
				holder.cclayout = (LinearLayout) convertView.findViewById(R.id.cclayout);
				holder.tvccusers = (TextView) convertView.findViewById(R.id.tvccusers);
				holder.tvheader = (TextView) convertView.findViewById(R.id.header);
				holder.tvheadertime = (TextView) convertView.findViewById(R.id.headtime);
				holder.tvquest = (TextView) convertView.findViewById(R.id.tvquest);
				holder.layoutattachment = (LinearLayout) convertView.findViewById(R.id.layoutattachment);

				holder.layrespond = (RelativeLayout) convertView.findViewById(R.id.layrespond);

				holder.optionslayout = (LinearLayout) convertView.findViewById(R.id.optionslayout);
				holder.parentoptions = (LinearLayout) convertView.findViewById(R.id.parentoptions);

				holder.layfeedback = (RelativeLayout) convertView.findViewById(R.id.layfeedback);
				holder.feedname = (TextView) convertView.findViewById(R.id.feedname);
				holder.feedimg = (ImageView) convertView.findViewById(R.id.feedimg);
				holder.mLoadingfeedViewres = (ProgressBar) convertView.findViewById(R.id.mLoadingfeedViewres);
				holder.resfeedtime = (TextView) convertView.findViewById(R.id.resfeedtime);
				holder.layfeedbackchild = (LinearLayout) convertView.findViewById(R.id.layfeedbackchild);
				holder.resfeedcomment = (TextView) convertView.findViewById(R.id.resfeedcomment);
				holder.feedquote = (TextView) convertView.findViewById(R.id.feedquote);
				holder.feedquoteleft = (TextView) convertView.findViewById(R.id.feedquoteleft);
				holder.resquoteleft = (TextView) convertView.findViewById(R.id.resquoteleft);
				holder.ivdownload = (ImageView) convertView.findViewById(R.id.ivdownload);
				holder.anyfilelayout = (RelativeLayout) convertView.findViewById(R.id.anyfilelayout);
				holder.tvfiletype = (TextView) convertView.findViewById(R.id.tvfiletype);
				holder.ivSelected = (ImageView) convertView.findViewById(R.id.ivSelectedChat);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ViewHolder finalHolder = holder;

			// The row view's id is set to its position, so it changes whenever the row is
			// recycled.
			convertView.setId(position);
			Log.e("pos", position + "");

			holder.tvcommentresp.setTypeface(global.typeface);
			holder.tvcomtimeresp.setTypeface(global.typeface);
			holder.tvusername.setTypeface(global.typeface);
			holder.tvcomment.setTypeface(global.typeface);
			holder.tvcomtime.setTypeface(global.typeface);
			holder.tvpictime.setTypeface(global.typeface);
			holder.sectionDate.setTypeface(global.typeface);

			// finalHolder is a final copy of holder so the Picasso callbacks below can refer to
			// it.
			ChatModel cht = comments.get(position);
			finalHolder.sectionDate.setVisibility(View.GONE);
			// Quote buttons carry their row position in the tag; the shared click handlers read it
			// at click time to find the model, since a recycled row may now show another position.
			holder.imgquote.setTag(Integer.valueOf(position));
			holder.resquote.setTag(Integer.valueOf(position));
			holder.resquoteleft.setTag(Integer.valueOf(position));
			holder.imgquoteleft.setTag(Integer.valueOf(position));
			holder.feedquote.setTag(Integer.valueOf(position));
			holder.feedquoteleft.setTag(Integer.valueOf(position));

			// Date header is shown for the first row and whenever the day changes
			if (comments.size() == 0) {
				finalHolder.sectionDate.setVisibility(View.VISIBLE);
				finalHolder.sectionDate.setText(getResources().getString(R.string.Today));
			} else if ((position - 1) == -1) {
				finalHolder.sectionDate.setVisibility(View.VISIBLE);
				if (cht.getSynctime().matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))) {
					finalHolder.sectionDate.setText(getResources().getString(R.string.Today));
				} else {
					finalHolder.sectionDate.setText(cht.getSynctime());
				}
			} else {

				// A header appears when a row's day string differs from the previous row's. For
				// example, day strings X, X, Y put headers above rows 0 and 2 only.
				final ChatModel cht1 = comments.get(position - 1);

				// matches treats the previous row's day string as a pattern; with a plain date
				// string that amounts to an exact comparison.
				if (cht.getSynctime().matches(cht1.getSynctime())) {
					finalHolder.sectionDate.setVisibility(View.GONE);
				} else {
					finalHolder.sectionDate.setVisibility(View.VISIBLE);
					// The header reads "Today" when the day string equals the current date
					// formatted with mobtimeFormat5; otherwise the day string itself is shown.
					if (cht.getSynctime().matches(Global.getCurrTimeFormat(Global.mobtimeFormat5))) {
						finalHolder.sectionDate.setText(getResources().getString(R.string.Today));
					} else {
						finalHolder.sectionDate.setText(cht.getSynctime());
					}
				}
			}

			// Gravity is written into the existing layout params of the direction container, which
			// is how the bubble moves right or left.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) finalHolder.ll_layoutdirection.getLayoutParams();
			holder.tvcomtime.setText(cht.getCommentTime());
			holder.resfeedtime.setText(cht.getCommentTime());
			holder.tvpictime.setText(cht.getCommentTime());
			holder.tvcomtimeresp.setText(cht.getCommentTime());
			holder.restime.setText(cht.getCommentTime());
			holder.restime.setTypeface(global.typeface);

			// Own messages hide the name label and the right-side quote views.
			if (cht.getSenderuserid() != null && cht.getSenderuserid().equals(currentuserid)) {
				params.gravity = Gravity.RIGHT;
				holder.tvusername.setText(getResources().getString(R.string.me));
				holder.tvusername.setVisibility(View.GONE);
				JSONArray respAry = null;
				try {
					respAry = new JSONArray(cht.getResponse());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The file name is the text after the last slash of the attachment, or of the
				// message text for text rows. For example, ".../abc.png" gives "abc.png", and
				// "hello" has no slash, so lastIndexOf returns -1 and the whole text is used.
				JSONObject holderobj = respAry.optJSONObject(0);

				String strng;
				if (holderobj.optString("type").equals("text")) {
					strng = holderobj.optString("values");
				} else {
					strng = holderobj.optString("refAttachment");
				}

				// Quote buttons only appear once the message and its media are synced
				String filename = strng.substring(strng.lastIndexOf("/") + 1);
				// Quote buttons appear on own messages only when a server chatid exists and
				// isMediaSynced returns 0 for that file name; otherwise all six quote views are
				// hidden.
				if (cht.getChatid() != null && !cht.getChatid().trim().isEmpty() && global.trakdDB.isMediaSynced(filename) == 0) {
					holder.imgquote.setVisibility(View.GONE);
					holder.imgquoteleft.setVisibility(View.VISIBLE);

					holder.feedquote.setVisibility(View.GONE);
					holder.feedquoteleft.setVisibility(View.VISIBLE);

					holder.resquote.setVisibility(View.GONE);
					holder.resquoteleft.setVisibility(View.VISIBLE);
				} else {
					holder.imgquote.setVisibility(View.GONE);
					holder.imgquoteleft.setVisibility(View.GONE);

					holder.feedquote.setVisibility(View.GONE);
					holder.feedquoteleft.setVisibility(View.GONE);

					holder.resquote.setVisibility(View.GONE);
					holder.resquoteleft.setVisibility(View.GONE);
				}

				// setBackground exists only from API 16 (Jelly Bean); older devices use the
				// deprecated setBackgroundDrawable with the same drawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.ll_comment.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
					holder.imagechildlayout.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
					holder.layfeedbackchild.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners_for_mymsgs));
				} else {
					holder.ll_comment.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable
							.curved_corners_for_mymsgs));
					holder.imagechildlayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable
							.curved_corners_for_mymsgs));
					holder.layfeedbackchild.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable
							.curved_corners_for_mymsgs));
				}

			} else if (cht.getReceiverid() != null) {
				// Messages from others are left-aligned; the sender's name is looked up in the
				// user map.
				params.gravity = Gravity.LEFT;
				holder.tvusername.setText(Global.getUsernameFromUsermap(cht.getSenderuserid()));

				// Names are shown only in group chats, where several senders share the thread.
				if (cht.getIsgroup().equals("false")) {
					holder.tvusername.setVisibility(View.GONE);
				} else {
					holder.tvusername.setVisibility(View.VISIBLE);
				}
				// Messages from others always show the right-side quote views, without the sync
				// check applied to own messages.
				holder.imgquote.setVisibility(View.VISIBLE);
				holder.imgquoteleft.setVisibility(View.GONE);

				holder.feedquote.setVisibility(View.VISIBLE);
				holder.feedquoteleft.setVisibility(View.GONE);

				holder.resquote.setVisibility(View.VISIBLE);
				holder.resquoteleft.setVisibility(View.GONE);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.ll_comment.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners));
					holder.imagechildlayout.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners));
					holder.layfeedbackchild.setBackground(activity.getResources().getDrawable(R.drawable.curved_corners));
				} else {
					holder.ll_comment.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners));
					holder.imagechildlayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners));
					holder.layfeedbackchild.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.curved_corners));
				}
			}

			// System logs are drawn only in group chats: every bubble is hidden and the header
			// block shows the log text.
			if (cht.getTYPE().equals("systemlogs") && cht.getIsgroup().equals("true")) {
				holder.ll_response.setVisibility(View.GONE);
				holder.layresponseimg.setVisibility(View.GONE);
				holder.ll_comment.setVisibility(View.GONE);
				holder.ll_layoutdirection.setVisibility(View.GONE);
				holder.layfeedback.setVisibility(View.GONE);
				holder.ll_image.setVisibility(View.GONE);
				holder.layoutquestion.setVisibility(View.VISIBLE);

				// With a log type, the text is the first response object's values. For the
				// creator, text containing "changed", "removed" or "added" (case ignored) is
				// prefixed with " You ", so "added X" shows " You added X". Other users see the
				// creator's name before the text.
				if (cht.getLogType() != null && !cht.getLogType().isEmpty()) {
					try {
						holder.tvheader.setText(new JSONArray(cht.getResponse()).optJSONObject(0).optString("values"));

						if (cht.getLogType() != null && !cht.getLogType().isEmpty()) {

							if (groupcreator.equals(currentuserid)) {
								try {
									if (new JSONArray(cht.getResponse()).optJSONObject(0).optString("values").toLowerCase().contains("changed")) {
										holder.tvheader.setText(" You " + new JSONArray(cht.getResponse()).optJSONObject(0).optString("values"));
									}
								} catch (Exception e) {

								}


								try {
									if (new JSONArray(cht.getResponse()).optJSONObject(0).optString("values").toLowerCase().contains("removed")) {
										holder.tvheader.setText(" You " + new JSONArray(cht.getResponse()).optJSONObject(0).optString("values"));
									}
								} catch (Exception e) {

								}


								try {
									if (new JSONArray(cht.getResponse()).optJSONObject(0).optString("values").toLowerCase().contains("added")) {
										holder.tvheader.setText(" You " + new JSONArray(cht.getResponse()).optJSONObject(0).optString("values"));
									}
								} catch (Exception e) {

								}


							} else {
								// For viewers other than the creator, the creator's name is placed
								// before the log text.
								try {
									holder.tvheader.setText(Global.getUsernameFromUsermap(groupcreator) + " " + new JSONArray(cht.getResponse()).optJSONObject(0).optString("values"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						} else {
							if (groupcreator.equals(currentuserid)) {
								holder.tvheader.setText(" You created group");
							} else {
								holder.tvheader.setText(Global.getUsernameFromUsermap(groupcreator) + " created this group");
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Rows without a log type are taken as the group's creation entry.
					if (groupcreator.equals(currentuserid)) {
						holder.tvheader.setText(" You created group");
					} else {
						holder.tvheader.setText(Global.getUsernameFromUsermap(groupcreator) + " created this group");
					}
				}

				holder.tvheader.setTypeface(global.typefacenormal);
			} else {
				// Deleted messages show an italic note in the text bubble. Server text containing
				// "deleted the message" is shown as it is; otherwise the note is built from the
				// logged-in user's name, for example "X deleted the message" for name X.
				if (cht.getIsDeleted().equals("true")) {

					holder.ll_response.setVisibility(View.GONE);
					holder.layresponseimg.setVisibility(View.GONE);
					holder.layfeedback.setVisibility(View.GONE);
					holder.layoutquestion.setVisibility(View.GONE);
					holder.ll_image.setVisibility(View.GONE);
					holder.ll_layoutdirection.setVisibility(View.VISIBLE);

					JSONArray respAry = null;
					try {
						respAry = new JSONArray(cht.getResponse());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JSONObject holderobj = respAry.optJSONObject(0);

					// Parsing failures above leave respAry null, so this branch expects a valid
					// response array.
					if (holderobj.optString("values").contains("deleted the message")) {
						holder.tvcomment.setText(holderobj.optString("values"));
					} else {
						holder.tvcomment.setText(Global.loginPref.getString("name", "") + " deleted the message");
					}

					holder.tvcomment.setTypeface(global.typefaceitalic);
					holder.ll_comment.setVisibility(View.VISIBLE);
				} else {
					// Feedback rows show the quoted block: the author line, an optional comment
					// and a picture.
					if (cht.getTYPE().equals("feedback")) {
						holder.ll_response.setVisibility(View.GONE);
						holder.layresponseimg.setVisibility(View.GONE);
						holder.ll_comment.setVisibility(View.GONE);
						holder.ll_layoutdirection.setVisibility(View.VISIBLE);
						holder.layfeedback.setVisibility(View.VISIBLE);
						holder.ll_image.setVisibility(View.GONE);
						holder.layoutquestion.setVisibility(View.GONE);

						JSONArray respAry = null;
						try {
							respAry = new JSONArray(cht.getResponse());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONObject holderobj = respAry.optJSONObject(0);
						// The author label is "you" when the response's userId is the current
						// user; otherwise the name comes from the local users table.
						if (currentuserid.equals(holderobj.optString("userId"))) {
							holder.feedname.setText("you");
						} else {
							holder.feedname.setText(global.trakdDB.getUsersname(holderobj.optString("userId")));
						}

						Log.i("getView ", position + " " + holderobj.optString("values"));

						// The comment line is hidden when values is blank after trimming, leaving
						// only the picture.
						if (holderobj.optString("values").trim().isEmpty()) {
							holder.resfeedcomment.setVisibility(View.GONE);
						} else {
							holder.resfeedcomment.setVisibility(View.VISIBLE);
							holder.resfeedcomment.setText(holderobj.optString("values"));
						}

						// Local copies are preferred; the remote refAttachment is loaded only when
						// the row has no offline uri. Both callbacks hide the spinner.
						if (cht.getOfflineuri() != null && !cht.getOfflineuri().toString().isEmpty()) {
							holder.ll_comment.setVisibility(View.GONE);
							holder.ll_image.setVisibility(View.GONE);

							imagelocUri = cht.getOfflineuri().getPath();
							File imgfile = new File(imagelocUri);

							Picasso.with(activity).load(imgfile).fit().into(holder.feedimg, new Callback() {
								@Override
								public void onSuccess() {
									finalHolder.mLoadingfeedViewres.setVisibility(View.GONE);
								}

								@Override
								public void onError() {
									finalHolder.mLoadingfeedViewres.setVisibility(View.GONE);
								}
							});
						} else {

							Picasso.with(activity).load(holderobj.optString("refAttachment")).fit().into(holder.feedimg, new Callback() {
								@Override
								public void onSuccess() {
									finalHolder.mLoadingfeedViewres.setVisibility(View.GONE);
								}

								@Override
								public void onError() {
									finalHolder.mLoadingfeedViewres.setVisibility(View.GONE);
								}
							});
						}

						// Both quote buttons open the quote screen for the model at the position
						// stored in the clicked view's tag.
						holder.feedquoteleft.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ChatModel cht = comments.get(Integer.parseInt(view.getTag() + ""));
								openQuote(cht.getResponse(), cht.getChatid(), cht.getSenderuserid());
							}
						});

						holder.feedquote.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ChatModel cht = comments.get(Integer.parseInt(view.getTag() + ""));
								openQuote(cht.getResponse(), cht.getChatid(), cht.getSenderuserid());
							}
						});

					} else if (cht.getTYPE().matches("comments") || cht.getTYPE().matches("text")) {

						// Plain messages: a response of type "text" shows the text bubble, and
						// type "img" shows the picture bubble.
						holder.ll_response.setVisibility(View.GONE);
						holder.layresponseimg.setVisibility(View.GONE);
						holder.layfeedback.setVisibility(View.GONE);
						holder.layoutquestion.setVisibility(View.GONE);
						holder.ll_layoutdirection.setVisibility(View.VISIBLE);

						JSONArray respAry = null;
						try {
							respAry = new JSONArray(cht.getResponse());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONObject holderobj = respAry.optJSONObject(0);

						// An empty type and any type other than "text" or "img" do not change the
						// visibility of the text and picture bubbles.
						if (!holderobj.optString("type").isEmpty() && holderobj.optString("type").equals("text")) {
							holder.tvcomment.setText(holderobj.optString("values"));
							holder.ll_comment.setVisibility(View.VISIBLE);
							holder.ll_image.setVisibility(View.GONE);
						} else {
							if (!holderobj.optString("type").isEmpty() && holderobj.optString("type").equals("img")) {

								holder.ll_comment.setVisibility(View.GONE);
								holder.ll_image.setVisibility(View.VISIBLE);
								// Pictures load from the local file while the row has an offline
								// uri, otherwise from refAttachment, and the spinner is hidden
								// whether loading succeeds or fails.
								if (cht.getOfflineuri() != null && !cht.getOfflineuri().toString().isEmpty()) {
									imagelocUri = cht.getOfflineuri().getPath();
									File imgfile = new File(imagelocUri);

									Picasso.with(activity).load(imgfile).fit().into(holder.imcomment, new Callback() {
										@Override
										public void onSuccess() {
											finalHolder.pb.setVisibility(View.GONE);
										}

										@Override
										public void onError() {
											finalHolder.pb.setVisibility(View.GONE);
										}
									});
								} else {
									Picasso.with(activity).load(holderobj.optString("refAttachment")).fit().into(holder.imcomment, new Callback() {
										@Override
										public void onSuccess() {
											finalHolder.pb.setVisibility(View.GONE);
										}

										@Override
										public void onError() {
											finalHolder.pb.setVisibility(View.GONE);
										}
									});
								}

								// Quote handlers are set again on every bind, so a recycled row
								// always points at its current position through the tag.
								holder.imgquoteleft.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										ChatModel cht = comments.get(Integer.parseInt(view.getTag() + ""));
										openQuote(cht.getResponse(), cht.getChatid(), cht.getSenderuserid());
									}
								});

								holder.imgquote.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										ChatModel cht = comments.get(Integer.parseInt(view.getTag() + ""));
										openQuote(cht.getResponse(), cht.getChatid(), cht.getSenderuserid());
									}
								});
							}
						}
					}
				}
			}

			// A check mark needs both the model flag and a non-empty selection map, so clearing
			// the map after an action mode ends hides the marks even while a model flag is still
			// set.
			if (cht.getIsSelected() && mSelectedItemsIds != null && mSelectedItemsIds.size() > 0) {
				holder.ivSelected.setVisibility(View.VISIBLE);
			} else {
				holder.ivSelected.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Applies the selection rules to a long-press or check change. Rows without a sender end
		 * the mode. System logs, other people's messages and already deleted messages are refused
		 * with a toast, and the mode is ended when nothing else is selected, so no empty action
		 * mode remains. Otherwise the row's selection flips.
		 */
		public void toggleSelection(int position, ActionMode mode) {
			if (chatlist.get(position).getSenderuserid() == null) {
				mode.finish();
			} else {
				if (chatlist.get(position).getTYPE().equals("systemlogs")) {
					Toast.makeText(getApplicationContext(), "You cannot delete system generated logs", Toast.LENGTH_SHORT).show();
					if (mSelectedItemsIds == null || mSelectedItemsIds.size() == 0) {
						mode.finish();
					}
				} else {
					if (!chatlist.get(position).getSenderuserid().equals(Global.loginPref.getString("userid", ""))) {
						Toast.makeText(getApplicationContext(), "You can only delete messages that you have sent", Toast.LENGTH_SHORT).show();
						if (mSelectedItemsIds == null || mSelectedItemsIds.size() == 0) {
							mode.finish();
						}
					} else {
						if (chatlist.get(position).getIsDeleted().equals("true")) {
							Toast.makeText(getApplicationContext(), "You cannot delete already deleted messages", Toast.LENGTH_SHORT).show();
							if (mSelectedItemsIds == null || mSelectedItemsIds.size() == 0) {
								mode.finish();
							}
						} else {
							// The new state is the opposite of the map's current value for this
							// position, which is false when the key is absent.
							selectView(position, !mSelectedItemsIds.get(position), mode);
						}
					}
				}
			}
		}

		/**
		 * A new empty map drops every selection; notifyDataSetChanged redraws rows so the check
		 * marks disappear.
		 */
		public void removeSelection() {
			mSelectedItemsIds = new SparseBooleanArray();
			notifyDataSetChanged();
		}

		/**
		 * Records one row's selection in the map and in the model, and shows or hides its check
		 * mark at once. Deselecting the last selected row ends the action mode.
		 */
		private void selectView(int position, boolean value, ActionMode mode) {
			// Off-screen positions get a detached view from getViewByPosition; changing it has no
			// visible effect, and notifyDataSetChanged below redraws from the model flags.
			View v = getViewByPosition(position, chatlv);
			final ImageView ivchackbox = v.findViewById(R.id.ivSelectedChat);

			if (value) {
				mSelectedItemsIds.put(position, value);
				ivchackbox.setVisibility(View.VISIBLE);
				chatlist.get(position).setIsSelected(true);
			} else {
				mSelectedItemsIds.delete(position);
				ivchackbox.setVisibility(View.GONE);
				chatlist.get(position).setIsSelected(false);
				if (mSelectedItemsIds == null || mSelectedItemsIds.size() == 0) {
					mode.finish();
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Selects every own, non-deleted message, the same rows toggleSelection accepts, and shows
		 * check marks through getViewByPosition. The action mode stays open.
		 */
		public void selectAll() {
			if (chatlist != null && chatlist.size() > 0) {
				for (int i = 0; i < chatlist.size(); i++) {
					if (chatlist.get(i).getSenderuserid().equals(Global.loginPref.getString("userid", "")) && !chatlist.get(i).getIsDeleted().equals("true")) {
						View v = getViewByPosition(i, chatlv);
						final ImageView ivchackbox = v.findViewById(R.id.ivSelectedChat);
						mSelectedItemsIds.put(i, true);
						ivchackbox.setVisibility(View.VISIBLE);
						chatlist.get(i).setIsSelected(true);
					}
				}
			}
		}

		/**
		 * The live map, not a copy; the delete action reads positions from it before the list is
		 * reloaded.
		 */
		public SparseBooleanArray getSelectedIds() {
			return mSelectedItemsIds;
		}

		/**
		 * Clears every model's isSelected flag; together with removeSelection this resets the
		 * whole selection.
		 */
		public void resetSelectedList() {
			if (chatlist != null && chatlist.size() > 0) {
				for (int i = 0; i < chatlist.size(); i++) {
					chatlist.get(i).setIsSelected(false);
				}
			}
		}

		/**
		 * Returns the row view for a position. Visible positions map to a child of the list;
		 * others are built fresh by the adapter with no recycled view.
		 */
		public View getViewByPosition(int pos, ListView listView) {
			final int firstListItemPosition = listView.getFirstVisiblePosition();
			final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

			// With first visible position 10 and five children, positions 10 to 14 are on screen,
			// so position 12 returns child index 2 and position 20 is built fresh.
			if (pos < firstListItemPosition || pos > lastListItemPosition) {
				return listView.getAdapter().getView(pos, null, listView);
			} else {
				final int childIndex = pos - firstListItemPosition;
				return listView.getChildAt(childIndex);
			}
		}

		/**
		 * Ids are positions, which is why the selection map and the check handler both work in
		 * positions.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Child views of one row, resolved once per inflated row and kept in its tag.
		 */
		public class ViewHolder {
			TextView tvusername;
			TextView tvcomment;
			LinearLayout ll_comment;
			RelativeLayout ll_image;
			LinearLayout imagechildlayout;
			TextView answerheader;
			LinearLayout ll_layoutdirection, ll_response;
			RelativeLayout layresponseimg;
			ImageView resimg, imcomment;
			TextView rescomment, imgquote, resquote, restime, resfeedtime, imgquoteleft, resquoteleft, feedquoteleft;
			TextView piccomment, tvpictime, tvcomtimeresp, sectionDate, tvccusers, tvheader, tvheadertime;
			TextView tvcommentresp, tvcomtime, tvquest, tvfiletype;
			ProgressBar pb, mLoadingViewres, mLoadingfeedViewres;
			LinearLayout layoutquestion, cclayout, layoutattachment;
			RelativeLayout layrespond, anyfilelayout;
			LinearLayout optionslayout;
			LinearLayout parentoptions;
			RelativeLayout layfeedback;
			TextView feedname, feedquote, resfeedcomment;
			ImageView feedimg, ivdownload, ivSelected;
			LinearLayout layfeedbackchild;
		}
	}

	/**
	 * Handles pushed chat events while the page is active. "response" events store the message as
	 * an online row and reload; "delete" events mark the row with the given _id deleted and
	 * reload. Exceptions in either case are logged and the event is dropped.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		/**
		 * Action string the IntentFilter in onResume listens for.
		 */
		public static final String PROCESS_RESPONSE = "com.as400samplecode.intent.action.PROCESS_MESSAGE";

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle extras = intent.getExtras();

			try {
				// Only events whose messageNotification extra is "response" or "delete" are
				// handled; others are ignored.
				if (extras != null && extras.getString("messageNotification") != null && extras.getString("messageNotification").matches("response")) {
					JSONObject responsedata = new JSONObject(extras.getString("data"));
					HashMap<String, String> chatlistchildinfo = new HashMap<String, String>();
					// Pushed rows store the server's response array as JSON text, the same form
					// outgoing rows use.
					chatlistchildinfo.put("response", responsedata.optJSONArray("response") + "");
					chatlistchildinfo.put("receiverid", responsedata.optString("receiverId"));
					chatlistchildinfo.put("senderuserid", responsedata.optString("userId"));
					chatlistchildinfo.put("TYPE", responsedata.optString("type"));
					chatlistchildinfo.put("time", responsedata.optString("time"));
					chatlistchildinfo.put("status", "online");
					// Pushed times are in svtimeFormat1 and are converted to the same display, day
					// and millisecond fields that outgoing rows get from svtimeFormat2.
					chatlistchildinfo.put("commentTime", convertTimeFormat(responsedata.optString("time"), svtimeFormat1, mobtimeFormat2));
					chatlistchildinfo.put("timeinms", getSchCreatedDate(responsedata.optString("time")) + "");
					chatlistchildinfo.put("responsePrivate", "");
					chatlistchildinfo.put("deleteSync", "");
					chatlistchildinfo.put("deletedTime", "");
					chatlistchildinfo.put("isDeleted", responsedata.optString("isDeleted"));
					chatlistchildinfo.put("isgroup", responsedata.optString("isGroup"));
					chatlistchildinfo.put("groupid", extras.getString("groupid"));
					chatlistchildinfo.put("synctime", convertTimeFormat(responsedata.optString("time"), svtimeFormat1, mobtimeFormat5));
					chatlistchildinfo.put("offlineUri", null);
					// The server _id is stored as chatid straight away, so pushed rows are already
					// synced and their logType drives the system-log header in getView.
					chatlistchildinfo.put("chatid", responsedata.optString("_id"));
					chatlistchildinfo.put("logType", responsedata.optString("logType"));

					// The row is stored under the groupid from the broadcast extras;
					// loadchat(null) then reads only this page's groupId, so rows for other
					// conversations are stored but not shown.
					global.trakdDB.insertchat(chatlistchildinfo);
					loadchat(null);
					// Membership is checked again because a pushed event can follow a change to
					// the group's member list.
					checkifuserRemoved();

				} else if (extras != null && extras.getString("messageNotification") != null && extras.getString("messageNotification").matches("delete")) {
					JSONObject responsedata = new JSONObject(extras.getString("data"));
					// The replacement text comes from the first object of the pushed response
					// array; getView shows it when it contains "deleted the message".
					global.trakdDB.updatedeleteChatFrmNotify(responsedata.optString("_id"), responsedata.optJSONArray("response").optJSONObject(0).optString("values"));
					loadchat(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the quote screen for one message, passing its first response object as JSON text
	 * together with the conversation ids, the message id and its sender.
	 */
	void openQuote(String chatresp, String chatid, String useridofthatmessage) {
		JSONArray ary = null;
		try {
			ary = new JSONArray(chatresp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the first element of the stored response array is quoted.
		JSONObject respobj = ary.optJSONObject(0);

		Intent i = new Intent(ChatsConversationPage.this, quote.class);
		i.putExtra("response", respobj + "");
		i.putExtra("receiverId", receiverId);
		i.putExtra("groupId", groupId);
		// The reply is typed "feedback", the same type getView draws with the quoted feedback
		// block.
		i.putExtra("type", "feedback");
		i.putExtra("quotetype", "chats");
		i.putExtra("isgroup", isgroup);
		i.putExtra("originalmessageid", chatid);
		i.putExtra("userofthatchat", useridofthatmessage);
		startActivity(i);

	}


}

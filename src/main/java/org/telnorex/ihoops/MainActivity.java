/*
 * Runs the story as a chat list. onCreate wires the menu button and the delay receiver, then
 * starts the story. showBlock walks from block to block, showing text at once or after a typing
 * indicator. afterText then offers choices, replays a recorded choice, shows a purchase offer, or
 * calls goOn, which may stop on a scheduled delay. The story manager holds the shared state
 * (checkpoints, recorded choices, custom values, delays and alarms), and the handler's pending
 * posts are dropped whenever the story restarts or the activity is destroyed.
 */
package org.telnorex.ihoops;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import billing.Store;
import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telnorex.ihoops.manager.LocalizationManager;
import org.telnorex.ihoops.manager.PlayerManager;
import org.telnorex.ihoops.manager.StoryManager;
import org.telnorex.ihoops.models.Connectivity;
import org.telnorex.ihoops.models.Message;
import org.telnorex.ihoops.models.MessageBlock;
import org.telnorex.ihoops.models.SmartText;
import org.telnorex.ihoops.models.SuggestControls;
import org.telnorex.ihoops.models.Typing;
import org.telnorex.ihoops.models.adapters.Item;
import org.telnorex.ihoops.models.adapters.ItemAdapter;
import org.telnorex.ihoops.ui.Typewriter;
import org.telnorex.ihoops.ui.Utils;

/**
 * The story screen: the story of the current language as a chat. Opening it replays the blocks
 * the player has been past at once, with their recorded choices, and goes on live from there.
 */
public class MainActivity extends FragmentActivity {

    /**
     * How long Dan is seen typing before a block's lines show.
     */
    private static final long TYPING_TIME = 1500L;

    private StoryManager storyManager;
    private ListView listView;
    private ItemAdapter<Item> adapter;
    /**
     * Carries the delayed step that swaps the typing indicator for a block's text; it is cleared
     * in startStory and onDestroy so that a stale post never adds to a new list.
     */
    private Handler handler = new Handler();

    // TimeAlarm's broadcast: the delay the story waits on has ended.
    private BroadcastReceiver delayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null key means no delay is pending, so a broadcast that arrives then is ignored.
            String nextBlockKey = storyManager.getNextStoryBlockKey();
            if (nextBlockKey != null) {
                // The delay is cleared before the next block is shown so that the following goOn
                // does not find the old wait and stop again.
                storyManager.cancelBlockDelay();
                // The online marker matches the offline marker goOn added when the wait began.
                addConnectivity(true);
                showBlock(nextBlockKey);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        storyManager = StoryManager.getInstance(this);
        listView = (ListView) findViewById(R.id.list);

        Button btn_menu = (Button) findViewById(R.id.btn_menu);
        btn_menu.setText(LocalizationManager.getInstance(this).getStringFor("Menu"));
        Utils.setFont(this, btn_menu);
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerManager.getInstance().playEffect(MainActivity.this, PlayerManager.EFFECT_MENU);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.menu_container, MenuFragment.newInstance(), "MenuFragment").commit();
            }
        });

        // Registered before startStory so that a delay ending during the replay is still received;
        // it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(delayReceiver, new IntentFilter("DELAY_DID_END"));
        startStory();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(delayReceiver);
        // Pending typing posts are removed so that they cannot touch the adapter after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The player is back: the pending come-back reminders are cancelled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Each entry is read as an int request code of an alarm set through TimeAlarm.
        JSONArray alarms = storyManager.alarms();
        for (int i = 0; i < alarms.length(); i++) {
            // FLAG_NO_CREATE returns null unless a PendingIntent with this request code and
            // TimeAlarm intent already exists, so this loop only cancels and never creates.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), alarms.optInt(i),
                    new Intent(this, TimeAlarm.class), PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                // Cancelling the PendingIntent as well removes it, so a later lookup with the same
                // code finds nothing.
                pendingIntent.cancel();
            }
        }
        // The stored codes are cleared even when their alarms no longer existed.
        storyManager.clearAlarms();
        PlayerManager.getInstance().playBgMusic(this);
    }

    @Override
    protected void onPause() {
        // Scheduled on each pause; the next onResume cancels every alarm code the manager has
        // stored and clears the list.
        storyManager.scheduleOfflineCalls();
        PlayerManager.getInstance().stopPlayBg();
        super.onPause();
    }

    /**
     * Shows the story from its first block in a new list.
     */
    private void startStory() {
        // Drops any typing post of the previous run so that it cannot add to the new adapter.
        handler.removeCallbacksAndMessages(null);
        // A fresh adapter gives an empty chat, which the replay from the starting block then
        // rebuilds.
        adapter = new ItemAdapter<Item>(this);
        adapter.setNotifyOnChange(true);
        listView.setAdapter(adapter);
        showBlock(storyManager.getStartingBlockKey());
    }

    /**
     * Shows the block: at once when the player has been past it, else live after Dan types. A key
     * that is not in the story ends it.
     */
    private void showBlock(String blockKey) {
        // optJSONObject yields null for a key the story lacks, which ends the chain here.
        JSONObject json = storyManager.getStoryBlocks().optJSONObject(blockKey);
        if (json == null) {
            return;
        }
        final MessageBlock block = new MessageBlock();
        block.deserialize(json);
        // Every block shown, seen or live, is passed to setCheckPoint.
        storyManager.setCheckPoint(block, getApplication());

        JSONObject customKeyValue = block.getCustomKeyValue();
        if (customKeyValue != null) {
            Iterator<String> keys = customKeyValue.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each pair is stored as one "key=value" string; e.g. key mood with value sad
                // becomes "mood=sad".
                storyManager.addCustomValue(key + "=" + customKeyValue.optString(key));
            }
        }

        // Worked out before anything is added; a seen block skips the typing wait and the
        // animation listener.
        boolean live = !isSeen(blockKey);
        if (blockKey.equals(StoryManager.CONNECTING_KEY)) {
            Message message = new Message();
            message.setText(block.getText());
            message.setCentredText(true);
            // For a seen block the flag is true and no end listener is set, so afterText runs
            // right after the message is added instead of after the animation.
            message.setAnimationStart(!live);
            if (live) {
                message.setAnimListener(new Typewriter.AnimListener() {
                    @Override
                    public void onAnimationEnd() {
                        afterText(block);
                    }
                });
            }
            adapter.add(message);
            if (!live) {
                afterText(block);
            }
        } else if (live) {
            // A live block first shows the typing indicator for TYPING_TIME, 1.5 s, then replaces
            // it with the text.
            final Typing typing = new Typing();
            adapter.add(typing);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.remove(typing);
                    showText(block);
                    afterText(block);
                }
            }, TYPING_TIME);
        } else {
            showText(block);
            afterText(block);
        }
    }

    /**
     * Whether the player has been past the block: on its way to the first open choice, a recorded
     * choice or a delay lies ahead.
     */
    private boolean isSeen(String blockKey) {
        // Follows the first branch block by block from blockKey. A delayed block means true, a
        // suggestion block is seen only if a choice for it is recorded, and leaving the story
        // gives false. The loop runs at most as many steps as there are blocks, which ends a chain
        // that loops back. E.g. with A leading to suggestion block B, A is seen only if B has a
        // recorded choice.
        JSONObject blocks = storyManager.getStoryBlocks();
        for (int i = 0; i < blocks.length() && blocks.has(blockKey); i++) {
            MessageBlock block = new MessageBlock();
            block.deserialize(blocks.optJSONObject(blockKey));
            if (storyManager.isStoryBlockDelayed(blockKey)) {
                return true;
            }
            if (block.getType() == MessageBlock.BLOCK_SUGGESTION) {
                return storyManager.suggestions().has(blockKey);
            }
            // Only key 1 is followed, which is the one path a non-suggestion block has.
            blockKey = block.getNextStoryBlockKey1();
        }
        return false;
    }

    /**
     * Dan's lines of the block, as the custom values shape them.
     */
    private void showText(MessageBlock block) {
        SmartText smartText = new SmartText();
        smartText.parseText(block.getText());
        // The parsed text is reduced through the manager's stored values before it is split into
        // one message per line.
        List<Message> messages = SmartText.messageFromText(smartText.getActualText(storyManager));
        // The first message gets top padding and the last gets bottom padding, so one line gets
        // both; e.g. three lines get TOP, NONE, BOTTOM.
        for (int i = 0; i < messages.size(); i++) {
            int paddingType = Message.PADDING_TYPE_NONE;
            if (i == 0) {
                paddingType |= Message.PADDING_TYPE_TOP;
            }
            if (i == messages.size() - 1) {
                paddingType |= Message.PADDING_TYPE_BOTTOM;
            }
            messages.get(i).setPaddingType(paddingType);
            adapter.add(messages.get(i));
        }
    }

    private void afterText(MessageBlock block) {
        String blockKey = block.getStoryBlockKey();
        // The bad end opens the share dialog, but the branch below still runs for the block.
        if (blockKey.equals(StoryManager.THE_BAD_END_KEY)) {
            showShareDialog();
        }
        if (block.getType() == MessageBlock.BLOCK_SUGGESTION) {
            // A recorded choice is replayed without buttons; null means the player has not chosen
            // yet.
            String choice = storyManager.suggestions().optString(blockKey, null);
            if (choice == null) {
                showSuggestions(block);
            } else {
                choose(block, choice);
            }
        } else if (block.getType() == MessageBlock.BLOCK_LIMIT && !storyManager.isAppActiviated(this)) {
            showPurchaseOffer(block);
        } else {
            goOn(block, block.getNextStoryBlockDelay(), block.getNextStoryBlockKey1());
        }
    }

    private void showSuggestions(MessageBlock block) {
        // Both buttons form one list item, which either tap removes.
        SuggestControls controls = new SuggestControls();
        controls.setTitle1(block.getSuggestion1());
        controls.setTitle2(block.getSuggestion2());
        controls.setClickListener1(suggestionListener(block, controls, block.getSuggestion1()));
        controls.setClickListener2(suggestionListener(block, controls, block.getSuggestion2()));
        adapter.add(controls);
    }

    private View.OnClickListener suggestionListener(final MessageBlock block, final SuggestControls controls,
                                                    final String text) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.remove(controls);
                // The choice is recorded before the story moves on, so that isSeen and afterText
                // find it on later replays.
                storyManager.addSuggestion(text, block.getStoryBlockKey());
                choose(block, text);
            }
        };
    }

    /**
     * Shows the player's choice as their own line and goes on along its branch.
     */
    private void choose(MessageBlock block, String text) {
        Message message = new Message();
        message.setMine(true);
        message.setText(text);
        message.setPaddingType(Message.PADDING_TYPE_BOTH);
        adapter.add(message);

        // The choice is matched by its text, and any text other than suggestion 1 follows the
        // second branch with its own delay.
        if (text.equals(block.getSuggestion1())) {
            goOn(block, block.getSuggestion1Delay(), block.getNextStoryBlockKey1());
        } else {
            goOn(block, block.getSuggestion2Delay(), block.getNextStoryBlockKey2());
        }
    }

    /**
     * Goes on to the next block, after the delay when there is one. A delay is waited once: the
     * alarm is set the first time the block is reached, and the story waits while it runs.
     */
    private void goOn(MessageBlock block, long delay, String nextBlockKey) {
        // A delay of zero or less goes on at once.
        if (delay > 0) {
            // The alarm is scheduled only the first time. On replay the block is already delayed,
            // and only the stored time is checked.
            if (!storyManager.isStoryBlockDelayed(block.getStoryBlockKey())) {
                // A suggestion block passes the chosen branch's delay and key; other blocks
                // schedule from their own fields.
                if (block.getType() == MessageBlock.BLOCK_SUGGESTION) {
                    storyManager.schedule(block, delay, nextBlockKey);
                } else {
                    storyManager.scheduleBlock(block);
                }
            }
            // The offline marker is added whenever a delay is met, on replay too.
            addConnectivity(false);
            if (storyManager.getNextStoryBlockKey() != null) {
                // While the time is still ahead, the story stops here and delayReceiver shows the
                // next block once the broadcast arrives.
                if (storyManager.getStoryBlockDelay() > System.currentTimeMillis()) {
                    return;
                }
                // The time passed while the player was away, so the delay is cleared and this
                // replay goes straight on.
                storyManager.cancelBlockDelay();
            }
            addConnectivity(true);
        }
        showBlock(nextBlockKey);
    }

    private void addConnectivity(boolean online) {
        Connectivity connectivity = new Connectivity();
        connectivity.setOnline(online);
        adapter.add(connectivity);
    }

    /**
     * The bad end: a share through ShareDialog takes the story back to the last checkpoint; a
     * cancelled dialog leaves it where it is.
     */
    private void showShareDialog() {
        // A one-element array gives both inner listeners a flag they can change.
        final boolean[] cancelled = {false};
        ShareDialog dialog = new ShareDialog(this);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled[0] = true;
            }
        });
        // A cancel reaches its listener before the dismiss that follows it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!cancelled[0]) {
                    // A dismiss without a cancel clears progress after the checkpoint, and
                    // startStory rebuilds the whole chat from the start up to there.
                    storyManager.clearProgressFromCheckPoint();
                    startStory();
                }
            }
        });
        dialog.show();
    }

    /**
     * The limit: the story goes on only once the game is bought.
     */
    private void showPurchaseOffer(final MessageBlock block) {
        final LocalizationManager localizationManager = LocalizationManager.getInstance(this);
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(localizationManager.getStringFor("Attention!"))
                .setContentText(localizationManager.getStringFor("Buy the full game to find out what happens to Dan."))
                .setConfirmText(localizationManager.getStringFor("Buy"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sDialog) {
                        // Store reports the result through the listener, and only a paid result
                        // closes the dialog and activates the app.
                        Store.purchase(new Store.PurchaseListener() {
                            @Override
                            public void onPurchaseResult(boolean paid) {
                                if (paid) {
                                    sDialog.cancel();
                                    storyManager.activateApp(true);
                                    // The limit block then continues along its first branch, as a
                                    // plain block would.
                                    goOn(block, block.getNextStoryBlockDelay(), block.getNextStoryBlockKey1());
                                } else {
                                    // On failure the same dialog turns into an error with a single
                                    // OK that no longer buys, so the story stays at the limit.
                                    sDialog.setTitleText(localizationManager.getStringFor("The purchase did not go through"))
                                            .setConfirmText("OK")
                                            .setConfirmClickListener(null)
                                            .showCancelButton(false)
                                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                }
                            }
                        });
                    }
                })
                .showCancelButton(true)
                .setCancelText(localizationManager.getStringFor("No"))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Declining leaves the story stopped at the limit.
                        sDialog.cancel();
                    }
                })
                .show();
    }
}

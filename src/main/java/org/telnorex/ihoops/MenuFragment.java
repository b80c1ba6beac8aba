/*
 * Builds the in-game settings menu. onCreateView inflates the layout and looks up each view, then
 * wires buttons that toggle music and sound effects through PlayerManager, open a language picker
 * or an about panel inside the fragment_content container, restart the story, open the video
 * screen, or hand off to the store or a share sheet. The selected flag of each toggle button holds
 * its on/off state: it is read from PlayerManager when the view is built and written back on each
 * tap. initText fills every label and needs all view fields already assigned; it runs once at the
 * end of onCreateView and again when a new language is picked, just before the activity is
 * replaced.
 */
package org.telnorex.ihoops;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.telnorex.ihoops.manager.PlayerManager;
import org.telnorex.ihoops.manager.StoryManager;
import org.telnorex.ihoops.ui.Utils;

public class MenuFragment extends BaseFragment {

    /**
     * Root of the inflated layout, kept as a field so the language click handler can still reach
     * the fragment_content container after onCreateView returns.
     */
    private RelativeLayout contentView;

    /**
     * Takes no arguments, so nothing reaches the fragment through a Bundle.
     */
    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    private ImageButton btn_close;
    private Button btn_music;
    private Button btn_effects;

    private Button btn_lng;
    private Button btn_restart;
    private Button btn_video;
    private Button btn_rate;
    private Button btn_share;
    private Button btn_about;

    private TextView tv_effect;
    private TextView tv_music;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = (RelativeLayout) inflater.inflate(R.layout.menu_fragment, container, false);

        btn_close = (ImageButton) contentView.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the menu effect, then removes this fragment through the fragment manager
                // that hosts it, which closes the menu.
                PlayerManager.getInstance().playEffect(MenuFragment.this.getActivity(),PlayerManager.EFFECT_MENU);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(MenuFragment.this);
                transaction.commit();
            }
        });

        btn_music = (Button) contentView.findViewById(R.id.btn_music);
        btn_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped first, and that new value drives both the saved setting and
                // whether music starts or stops, so the button, the setting and playback agree.
                btn_music.setSelected(!btn_music.isSelected());
                PlayerManager.getInstance().setBgSoundEnable(MenuFragment.this.getActivity(),btn_music.isSelected());
                if (btn_music.isSelected()) {
                    PlayerManager.getInstance().playBgMusic(MenuFragment.this.getActivity());
                } else {
                    PlayerManager.getInstance().stopPlayBg();
                }
            }
        });

        // The initial state comes from the saved setting; setSelected does not fire the click
        // listener, so no music is started or stopped here.
        btn_music.setSelected(PlayerManager.getInstance().bgSoundEnable(this.getActivity()));

        tv_effect = (TextView) contentView.findViewById(R.id.tv_effect);
        tv_music = (TextView) contentView.findViewById(R.id.tv_music);

        btn_effects = (Button) contentView.findViewById(R.id.btn_effects);
        btn_effects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_effects.setSelected(!btn_effects.isSelected());

                PlayerManager.getInstance().setSoundEffectEnable(MenuFragment.this.getActivity(), btn_effects.isSelected());
            }
        });

        // Same pattern as music: only the stored flag is read, and the listener above writes it
        // back on each tap.
        btn_effects.setSelected(PlayerManager.getInstance().soundEffectEnable(this.getActivity()));

        // Only the exact code "en" gets the English checkbox art; every other language code falls
        // to the ru variant.
        if (getLocalizationManager().getCurrentLang().equals("en")) {
            btn_music.setBackgroundResource(R.drawable.btn_checkbox_inset_en);
            btn_effects.setBackgroundResource(R.drawable.btn_checkbox_inset_en);
        } else {
            btn_music.setBackgroundResource(R.drawable.btn_checkbox_inset_ru);
            btn_effects.setBackgroundResource(R.drawable.btn_checkbox_inset_ru);
        }

        btn_lng = (Button) contentView.findViewById(R.id.btn_lng);
        btn_lng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The container is made visible before LangFragment is added into it.
                contentView.findViewById(R.id.fragment_content).setVisibility(View.VISIBLE);

                LangFragment fragment = new LangFragment();
                fragment.setmListener(new LangFragment.OnFragmentInteractionListener() {
                    @Override
                    public void didSelect(String lng) {
                        // Order matters: the new language is stored, the labels are refreshed,
                        // localization is reset and story history cleared, then TitleActivity is
                        // started and the host activity finished, so the game comes back at the
                        // title screen with no saved progress.
                        getLocalizationManager().setCurrentLang(lng);
                        initText();

                        getLocalizationManager().reset();
                        StoryManager.getInstance(getActivity()).clearHistory();
                        Intent intent = new Intent(getActivity(), TitleActivity.class);
                        getActivity().startActivity(intent);
                        getActivity().finish();

                    }
                });

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_content, fragment, "MenuFragment");
                transaction.commit();
            }
        });

        btn_restart = (Button) contentView.findViewById(R.id.btn_restart);
        btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestartAlert();
            }
        });

        btn_video = (Button) contentView.findViewById(R.id.btn_video);
        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuFragment.this.getActivity(), VideoActivity.class);
                startActivity(intent);
            }
        });

        btn_rate = (Button) contentView.findViewById(R.id.btn_rate);
        btn_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market scheme first; if no app handles it, startActivity
                // throws ActivityNotFoundException and the same package id is opened as a web
                // store page instead.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it;
                // MULTIPLE_TASK and CLEAR_WHEN_TASK_RESET govern how it sits beside this app's
                // task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
            }
        });

        btn_share = (Button) contentView.findViewById(R.id.btn_share);

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.setType("text/plain");
                // The localized tagline and the site address are joined by one space and sent as
                // plain text through the system share sheet.
                String stitle = getLocalizationManager().getStringFor("It's gonna be really scary");
                stitle += " " + "http://studio.example";
                shareIntent.putExtra(Intent.EXTRA_TEXT, stitle);
                startActivity(shareIntent);
            }
        });

        btn_about = (Button) contentView.findViewById(R.id.btn_about);

        btn_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutFragment fragment = new AboutFragment();

                // The about panel goes into the same fragment_content container, added through the
                // activity's support fragment manager under the tag "AboutFragment".
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragment_content, fragment, "AboutFragment");
                transaction.commit();
            }
        });
        // Must come after every findViewById above, since initText dereferences all the label and
        // button fields.
        initText();


        return contentView;
    }

    /**
     * Sets each label from the current language and applies the shared font; it only reads the
     * current language, so calling it again after a change just relabels the same views.
     */
    private void initText()
    {
        tv_effect.setText(getLocalizationManager().getStringFor("Effects"));
        tv_music.setText(getLocalizationManager().getStringFor("Music"));

        btn_lng.setText(getLocalizationManager().getStringFor("Language"));
        btn_restart.setText(getLocalizationManager().getStringFor("Start story over"));
        btn_video.setText(getLocalizationManager().getStringFor("Watch video"));
        btn_rate.setText(getLocalizationManager().getStringFor("Rate the game"));
        btn_share.setText(getLocalizationManager().getStringFor("Share with friends"));
        btn_about.setText(getLocalizationManager().getStringFor("About the game"));

        Utils.setFont(getActivity(),tv_effect);
        Utils.setFont(getActivity(),tv_music);

        Utils.setFont(getActivity(),btn_lng);
        Utils.setFont(getActivity(),btn_restart);
        Utils.setFont(getActivity(),btn_video);
        Utils.setFont(getActivity(),btn_rate);
        Utils.setFont(getActivity(),btn_share);
        Utils.setFont(getActivity(),btn_about);

    }

    public void showRestartAlert() {

        String attention = getLocalizationManager().getStringFor("Attention!");
        String restartFrom = getLocalizationManager().getStringFor("This action will take you to the beginning of the game and your progress will be lost. Are you sure you want to change the language?");
        String ok = getLocalizationManager().getStringFor("Yes, start the game from the beginning");
        String no = getLocalizationManager().getStringFor("No, wait");

        // Builds a two-button confirmation alert; the confirm text and cancel text come from the
        // localization manager like the title and body.
        SweetAlertDialog dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE).
                setTitleText(attention).
                setContentText(restartFrom).
                setConfirmText(ok).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // Confirming clears the story history, starts MainActivity and finishes the
                // current activity, so play resumes from the beginning.
                StoryManager.getInstance(getActivity()).clearHistory();
                Intent intent = new Intent(getActivity(), MainActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }).showCancelButton(true).setCancelText(no).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Cancelling re-applies immersive sticky fullscreen flags to the activity window
                // before closing the alert, so the activity returns to fullscreen.
                getActivity().getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN);
                sweetAlertDialog.cancel();
            }
        });

        // The custom alert_dialog layout is set before show so it is the one displayed.
        dialog.setContentView(R.layout.alert_dialog);
        dialog.show();


    }
}

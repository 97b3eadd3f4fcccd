/*
 * Builds the settings popup: music and sound toggles, a privacy-policy button that opens a web
 * page, and a remove-ads button that switches to the coin panel, along with the usual background,
 * exit button and title. Each button handler returns early unless isActive holds, and otherwise
 * plays a click sound. The toggles flip mute state in game.audio, and refreshToggleIcons greys out
 * whichever icon is muted. open repeats that refresh, so a reused cached instance shows the
 * current audio state.
 */
package com.pelsaza.matching.popup;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.R;
import com.pelsaza.matching.scene.ImageNode;
import com.pelsaza.matching.scene.TextNode;
import com.pelsaza.matching.scene.Vector2;

public class SettingsPanel extends BasePopup {

    /**
     * Kept as fields so refreshToggleIcons can tint them after construction.
     */
    private ImageNode musicButton;
    private ImageNode soundButton;
    ViewGroup container;

    public SettingsPanel(final GameContext context) {
        super(context);
        container = context.scaler.getContainer();

        // Popup background
        double diff = Math.min(context.scaler.getScreenSize().x*0.9, context.scaler.getScreenSize().y*0.5);

        double scale = 0.75;
        Vector2 size = new Vector2(diff*scale, diff*scale);
        setScale(size);
        scale = diff * 1.3333333333333333333333;
        scale *= 0.9;

        ImageNode back = new ImageNode(context, "popup", container);
        back.image.setScaleType(ImageView.ScaleType.FIT_XY);
        back.setPosition(new Vector2(0,0));
        back.setScale(getScale());
        back.image.setZ(context.renderer.baseZ);
        back.setParent(this);
        children2.add(back);

        // exit button
        ImageNode exit = new ImageNode(context, "btn_exit", container);
        exit.image.setScaleType(ImageView.ScaleType.FIT_XY);
        exit.setScale(new Vector2(scale * 0.1, scale * 0.1));
        exit.setPosition(new Vector2(size.x*0.53 - exit.getScale().x*0.5, size.y*0.5 - exit.getScale().y*0.5));
        exit.image.setTranslationZ(context.renderer.baseZ+1.f);
        exit.setParent(this);
        exit.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        children2.add(exit);

        TextNode title = new TextNode(context, container);
        title.setParent(this);
        title.setScale(new Vector2(size.x*0.6, size.x*0.12));
        title.setPosition(new Vector2(0,size.y*0.43));
        title.setText("Settings");
        title.label.setTranslationZ(context.renderer.baseZ+1);
        children2.add(title);

        musicButton = new ImageNode(context, "btn_music", container);
        musicButton.image.setScaleType(ImageView.ScaleType.FIT_XY);
        musicButton.setScale(new Vector2(scale * 0.15, scale * 0.15));
        // The two toggles sit side by side, 0.15 of the panel width either side of centre. Each is
        // scale × 0.15 square, which is 172.8 when scale is 1152.
        musicButton.setPosition(new Vector2(-size.x*0.15, size.y * 0.2));
        musicButton.image.setTranslationZ(context.renderer.baseZ+1);
        musicButton.setParent(this);
        musicButton.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            toggleMusic();
            }
        });
        children2.add(musicButton);

        soundButton = new ImageNode(context, "btn_sound", container);
        soundButton.image.setScaleType(ImageView.ScaleType.FIT_XY);
        soundButton.setScale(new Vector2(scale * 0.15, scale * 0.15));
        soundButton.setPosition(new Vector2(size.x*0.15, size.y * 0.2));
        soundButton.image.setTranslationZ(context.renderer.baseZ+1);
        soundButton.setParent(this);
        soundButton.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSound();
            }
        });
        children2.add(soundButton);

        // Privacy policy button
        ImageNode privacyButton = new ImageNode(context, "btn_blue", container);
        privacyButton.image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The wide buttons are three times as wide as they are tall: 449.28 × 149.76 when scale is
        // 1152.
        privacyButton.setScale(new Vector2(scale * 0.13 * 3.0, scale * 0.13));
        privacyButton.setPosition(new Vector2(0, -size.y*0.05));
        privacyButton.image.setTranslationZ(context.renderer.baseZ+1);
        privacyButton.setParent(this);
        privacyButton.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
        children2.add(privacyButton);
        TextNode privacyText = new TextNode(context, container);
        privacyText.setParent(this);
        privacyText.setScale(new Vector2(privacyButton.getScale().x*0.8, privacyButton.getScale().y*0.6));
        privacyText.setPosition(new Vector2(privacyButton.getPosition().x, privacyButton.getPosition().y+privacyButton.getScale().y * 0.05));
        privacyText.setText("Privacy Policy");
        // Z baseZ+2 draws the label above the button image, which sits at baseZ+1.
        privacyText.label.setTranslationZ(context.renderer.baseZ+2);
        children2.add(privacyText);

        // Remove ads button
        ImageNode removeAdsButton = new ImageNode(context, "btn_blue", container);
        removeAdsButton.image.setScaleType(ImageView.ScaleType.FIT_XY);
        removeAdsButton.setScale(new Vector2(scale * 0.13 * 3.0, scale * 0.13));
        removeAdsButton.setPosition(new Vector2(0, -size.y*0.28));
        removeAdsButton.image.setTranslationZ(context.renderer.baseZ+1);
        removeAdsButton.setParent(this);
        removeAdsButton.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coin panel is pushed first and popPanel comes second. popPanel then closes
                // this panel and pops the coin panel to open it. In the other order the stack
                // might be empty: this panel would close with nothing current, and the coin
                // panel would stay waiting on the stack.
                if (!isActive()) return;
                context.audio.playSound(R.raw.click);
                context.renderer.pushPanel(PanelManager.PanelType.buyCoinsPanel);
                context.renderer.popPanel();
            }
        });
        children2.add(removeAdsButton);
        TextNode removeAdsText = new TextNode(context, container);
        // The label and the icon are parented to the button, so their offsets are measured from
        // it: the label sits 10% of the button width to the right, the icon 33% to the left.
        // privacyText is parented to the panel instead, so it adds the button's position itself.
        removeAdsText.setParent(removeAdsButton);
        removeAdsText.setScale(new Vector2(removeAdsButton.getScale().x*0.6, removeAdsButton.getScale().y*0.4));
        removeAdsText.setPosition(new Vector2(removeAdsButton.getScale().x*0.1, removeAdsButton.getScale().y*0.05));
        removeAdsText.setText("Remove Ads");
        removeAdsText.label.setTranslationZ(context.renderer.baseZ+2);
        children2.add(removeAdsText);
        ImageNode noAdsSymbol = new ImageNode(context, "no_ads", container);
        // The icon is a square of 0.7 of the button height, so it fits within the button
        // vertically.
        noAdsSymbol.setScale(new Vector2(removeAdsButton.getScale().y*0.7, removeAdsButton.getScale().y*0.7));
        noAdsSymbol.setPosition(new Vector2(removeAdsButton.getScale().x*-0.33, removeAdsButton.getScale().y*0.05));
        noAdsSymbol.image.setTranslationZ(context.renderer.baseZ+2);
        noAdsSymbol.setParent(removeAdsButton);
        children2.add(noAdsSymbol);
    }

    private void toggleMusic(){
        // Taps are ignored while isActive is false. The icons are retinted after the mute flips,
        // so they show the new state.
        if (!isActive()) return;
        game.audio.toggleMusicMute();
        game.audio.playSound(R.raw.click);
        refreshToggleIcons();
    }

    private void openPrivacyPolicy(){
        if (!isActive()) return;
        game.audio.playSound(R.raw.click);
        // resolveActivity returns null when no installed app can handle the view intent, and
        // startActivity is skipped in that case. Any other exception is logged and does not
        // propagate.
        try{
            Uri url = Uri.parse("https://policy.example/pp");
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            if (intent.resolveActivity(game.activity.getPackageManager()) != null) {
                game.activity.startActivity(intent);
            }
        }catch (Exception ex){
            Log.e("game", ex.getMessage());
        }
    }

    private void toggleSound(){
        if (!isActive()) return;
        game.audio.toggleSoundMute();
        game.audio.playSound(R.raw.click);
        refreshToggleIcons();
    }

    /**
     * Multiplying by grey 123 scales each colour channel to 123/255, about 48%, which darkens a
     * muted icon. An unmuted icon has its filter cleared.
     */
    private void refreshToggleIcons(){
        if (!game.audio.isMusicMuted()){
            musicButton.image.clearColorFilter();
        }else{
            musicButton.image.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
        }
        if (!game.audio.isSoundMuted()){
            soundButton.image.clearColorFilter();
        }else{
            soundButton.image.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void open() {
        // The panel is cached and reused, so mute state may have changed since it was last shown.
        // Refreshing here brings the icons back in step with it.
        super.open();
        refreshToggleIcons();
    }
}

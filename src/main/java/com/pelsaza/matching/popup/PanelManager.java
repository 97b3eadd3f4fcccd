/*
 * Owns the game's popups and a full-screen dimmer view drawn behind them. getPanel builds each
 * popup type once, on first request, and caches it, so every later request gets the same instance.
 * A panel reaches the screen in two steps: pushPanel puts it on panelStack, and popPanel takes the
 * most recent one off, closes or hides the current panel and opens the new one. Each update moves
 * the dimmer's alpha by ten toward 123 while a panel is current and toward 0 otherwise, and hides
 * the view once it is fully transparent.
 */
package com.pelsaza.matching.popup;

import android.graphics.Color;
import android.view.View;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.R;
import com.pelsaza.matching.scene.SceneNode;
import com.pelsaza.matching.scene.Vector2;

import java.util.ArrayList;
import java.util.HashMap;

public class PanelManager extends SceneNode {

    public enum PanelType {
        winPanel,
        losePanel,
        settingsPanel,
        buyBoosterPanel,
        rateUsPanel,
        outOfSpacePanel,
        forceUpdatePanel,
        giftPrizePanel,
        buyCoinsPanel,
        wheelPanel,
        chestPanel
    }

    /**
     * Built in createLayers, so it stays null until that method runs.
     */
    public BuyCoinsPopup coinBadge;
    /**
     * The panel that popPanel last opened, or null when none is showing; update reads it to decide
     * whether the dimmer fades in or out.
     */
    public BasePopup currentPanel;
    public int baseZ = 5000;
    /**
     * Created in createLayers. update uses it on its very first call, so createLayers must run
     * before update does.
     */
    private View dimmer;
    /**
     * pushPanel only pushes here. The panel opens when popPanel pops it, so switching panels
     * means calling pushPanel and then popPanel.
     */
    private ArrayList<BasePopup> panelStack = new ArrayList<>();
    /**
     * Holds one instance per PanelType, filled lazily by getPanel; entries are never removed.
     */
    private HashMap<PanelType, BasePopup> panelCache = new HashMap<>();

    /**
     * Current dimmer alpha. Starting at -1 makes it differ from every target, so the first update
     * always writes a colour: with no panel current, -1 + 10 = 9 clamps to 0.
     */
    int dimAlpha = -1;
    private GameContext context;

    public PanelManager(GameContext context) {
        this.context=context;
    }

    /**
     * Opens nothing by itself. Because panels are cached, pushing a type that is already on the
     * stack adds the same instance a second time.
     */
    public void pushPanel(PanelType panelType) {
        BasePopup panel = getPanel(panelType);
        panelStack.add(panel);
    }

    public BasePopup getPanel(PanelType panelType){

        // A new panel is built only on the first request. The switch covers every PanelType value,
        // so panel is set before the setup below.
        if (!panelCache.containsKey((panelType))) {
            BasePopup panel = null;
            switch (panelType) {
                case winPanel:
                    panel = new LevelWonPopup(context);
                    break;
                case losePanel:
                    panel = new NiceTryPopup(context);
                    break;
                case settingsPanel:
                    panel = new SettingsPanel(context);
                    break;
                case buyBoosterPanel:
                    panel = new BoosterPopup(context);
                    break;
                case rateUsPanel:
                    panel = new RateUsPanel(context);
                    break;
                case outOfSpacePanel:
                    panel = new OutOfSpacePopup(context);
                    break;
                case forceUpdatePanel:
                    panel = new UpdatePopup(context);
                    break;
                case giftPrizePanel:
                    panel = new GiftPopup(context);
                    break;
                case buyCoinsPanel:
                    panel = new CoinPopup(context);
                    break;
                case wheelPanel:
                    panel = new LuckySpinPopup(context);
                    break;
                case chestPanel:
                    panel = new WheelPopup(context);
                    break;
            }
            // A new panel starts with its children hidden and a size of 0.7 on both axes, and
            // popupType records the key it is cached under.
            panel.setParent(this);
            panel.hideChildren();
            panel.setSize(new Vector2(0.7, 0.7));
            panel.popupType = panelType;
            panelCache.put(panelType, panel);
        }

        return panelCache.get(panelType);
    }

    public void createLayers() {
        // The dimmer is 100000 pixels square so it covers the container whatever its size, and it
        // sits ten below baseZ.
        context.scaler.getContainer().addView(dimmer = new View(context.activity));
        dimmer.getLayoutParams().width = 100000;
        dimmer.getLayoutParams().height = 100000;
        dimmer.requestLayout();
        dimmer.setBackgroundColor(context.activity.getResources().getColor(R.color.blackOpacity));
        dimmer.setZ(baseZ-10);

        // These six types are built ahead of time; the rest are built the first time they are
        // requested.
        getPanel(PanelType.losePanel);
        getPanel(PanelType.winPanel);
        getPanel(PanelType.settingsPanel);
        getPanel(PanelType.buyBoosterPanel);
        getPanel(PanelType.outOfSpacePanel);
        getPanel(PanelType.buyCoinsPanel);

        // coinBadge sits outside the cache and the stack, so popPanel never opens it.
        coinBadge = new BuyCoinsPopup(context);
        coinBadge.setParent(this);
        coinBadge.hideChildren();
    }

    /**
     * Replaces the current panel with the most recently pushed one. With an empty stack the
     * closing panel starts its close animation and nothing is current. Otherwise the closing panel
     * only hides its children and is not pushed back.
     */
    public void popPanel(){

        // If the popped panel is the same cached instance as the current one, it is hidden and
        // then reopened.
        BasePopup closingPanel = currentPanel;
        currentPanel = null;
        BasePopup nextPanel = null;
        if (panelStack.size()>0){
            nextPanel = panelStack.get(panelStack.size()-1);
            panelStack.remove(panelStack.size()-1);
        }

        currentPanel = nextPanel;
        if (currentPanel == null){
            if (closingPanel != null){
                closingPanel.startCloseAnimation();
            }
            return;
        }
        if (closingPanel != null) closingPanel.hideChildren();
        nextPanel.open();
    }

    @Override
    public void update(double dtime) {
        super.update(dtime);

        // Fade trace with a panel current and alpha at 0: 10, 20 … 120, then 130 clamps to 123,
        // which takes 13 calls. Fading out from 123 also takes 13 calls: 113 … 3, then -7 clamps
        // to 0.
        int maxAlpha = 0;
        if (currentPanel != null){
            maxAlpha = 123;
            // The dimmer becomes visible as soon as a panel is current, before the fade-in starts.
            if (dimmer.getVisibility() != View.VISIBLE) {
                dimmer.setVisibility(View.VISIBLE);
            }
        }

        if (maxAlpha != dimAlpha) {
            if (dimAlpha<maxAlpha){
                dimAlpha+=10;
                dimAlpha = Math.min(maxAlpha, dimAlpha);
            }
            if (dimAlpha>maxAlpha) {
                dimAlpha-=10;
                dimAlpha = Math.max(maxAlpha, dimAlpha);
            }
            dimmer.setBackgroundColor(Color.argb(dimAlpha, 0,0,0));
            // Returning here keeps the dimmer visible while it fades out; it is hidden only on the
            // first call after alpha reaches 0.
            return;
        }

        int visibility = currentPanel == null ? View.INVISIBLE : View.VISIBLE;
        if (dimmer.getVisibility() != visibility) {
            dimmer.setVisibility(visibility);
        }
    }
}

/*
 * Forwards a view click to one static handler on Home, picked by the integer fixed at
 * construction, so a single listener class can serve many Home views. Each case passes the stored
 * Home and the clicked view straight through, and the dispatcher keeps no other state.
 */
package com.midalia.app;

import android.view.View;

// Routes a click to one of Home's handlers, chosen by the action index.
public final class HomeClickDispatcher implements View.OnClickListener {

    public final Home home;
    public final int action;

    public HomeClickDispatcher(Home home, int action) {
        this.home = home;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Indices 1 and 18 both reach openPassbook, and 2 and 16 both reach openGameRates, so two
        // views can share a handler under different numbers.
        switch (action) {
            case 0:  Home.openChat(home, view); break;
            case 1:  Home.openPassbook(home, view); break;
            case 2:  Home.openGameRates(home, view); break;
            case 3:  Home.openStarlineChart(home, view); break;
            case 4:  Home.openJackpotChart(home, view); break;
            case 5:  Home.openStarline(home, view); break;
            case 6:  Home.openStarlineBid(home, view); break;
            case 7:  Home.openCoinFlip(home, view); break;
            case 8:  Home.openJackpotGames(home, view); break;
            case 9:  Home.openOgmatka(home, view); break;
            case 10: Home.openAb(home, view); break;
            case 11: Home.openBc(home, view); break;
            case 12: Home.openCd(home, view); break;
            case 13: Home.openLive(home, view); break;
            case 14: Home.openSingleJodi(home, view); break;
            case 15: Home.openPanaJodi(home, view); break;
            case 16: Home.openGameRates(home, view); break;
            case 17: Home.openFund(home, view); break;
            case 18: Home.openPassbook(home, view); break;
            case 19: Home.openAccount(home, view); break;
            case 20: Home.openNotifications(home, view); break;
            case 21: Home.share(home, view); break;
            case 22: Home.complaint(home, view); break;
            case 23: Home.rateUs(home, view); break;
            case 24: Home.logout(home, view); break;
            // Any index outside 0 to 24, negative ones included, opens the drawer, so a new
            // handler needs its own case above this default.
            default: Home.openDrawer(home, view); break;
        }
    }
}

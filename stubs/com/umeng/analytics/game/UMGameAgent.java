// Stand-in for Umeng's game analytics (UMGameAgent): each call is logged under "Umeng" with its
// name and values. Nothing leaves the machine.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

/**
 * Each call funnels into log, giving lines such as "UMGameAgent.buy gem 2 1.5"; unlike Umeng's
 * agent, no event is kept for upload.
 */
public class UMGameAgent {
    private static void log(String call) {
        Log.i("Umeng", "UMGameAgent." + call);
    }

    public static void init(Context context) {
        log("init " + context.getPackageName());
    }

    public static void startLevel(String level) {
        log("startLevel " + level);
    }

    public static void finishLevel(String level) {
        log("finishLevel " + level);
    }

    public static void failLevel(String level) {
        log("failLevel " + level);
    }

    public static void buy(String item, int number, double price) {
        log("buy " + item + " " + number + " " + price);
    }

    public static void use(String item, int number, double price) {
        log("use " + item + " " + number + " " + price);
    }

    public static void pay(double money, double coin, int source) {
        log("pay " + money + " " + coin + " " + source);
    }

    public static void pay(double money, String item, int number, double price, int source) {
        log("pay " + money + " " + item + " " + number + " " + price + " " + source);
    }

    public static void bonus(double coin, int trigger) {
        log("bonus " + coin + " " + trigger);
    }

    public static void bonus(String item, int number, double price, int trigger) {
        log("bonus " + item + " " + number + " " + price + " " + trigger);
    }
}

/*
 * Sends one purchase message on its own thread and turns the result code into the next dialog text
 * and state of the SmsPurchaseScreen it was built with. The payload's send gets the screen's
 * product code. The messages show that result 0 is success, 1 means the user cancelled, and any
 * other value is a failure. Nothing is updated unless the screen's state is -1. The purchase type
 * then picks which GameDisplay.phoenixValues entry rises by 2 and is saved under its index plus
 * one, which text is shown, and whether the state becomes 0 (offer another send) or 1 (finished).
 */
package unnamed;

import com.phoenix.phoenixdances.ScreenManager;

final class SmsSendThread extends Thread {
    /**
     * Read and written only through the static accessors of SmsPurchaseScreen.
     */
    private final SmsPurchaseScreen screen;

    SmsSendThread(SmsPurchaseScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        // The send runs before the state check, so it happens whatever state the screen has; only
        // the follow-up depends on state -1.
        byte result = SmsPurchaseScreen.getPayload(screen).send(SmsPurchaseScreen.getProductCode(screen));

        if (SmsPurchaseScreen.getState(screen) == -1) {
            if (SmsPurchaseScreen.getType(screen) == 2) {
                // ===== UNLOCK ALL LEVELS =====
                if (0 == result) {
                    // Unlocking needs two successful sends: the first moves the counter from 0 to
                    // 2 and prompts for one more, and the second reaches 4, shows the thanks text
                    // and sets state 1.
                    GameDisplay.phoenixValues[1] += 2;
                    GameDisplay.savePhoenixValue(2, (int) GameDisplay.phoenixValues[1]);
                    
                    if (GameDisplay.phoenixValues[1] == 0) {
                        SmsPurchaseScreen.setMessage(screen, SmsPurchaseScreen.getLastMessage(screen));
                        SmsPurchaseScreen.setState(screen, (byte) 0);
                    } else if (GameDisplay.phoenixValues[1] == 2) {
                        SmsPurchaseScreen.setMessage(screen, "支持正版,您已发送了1条,只需再发送1条短信（2元/条,共2元,不含通信费）就可以永久享受本游戏.是否发送？");
                        // Stored as lastMessage so that a later failure text can append this
                        // follow-up prompt.
                        SmsPurchaseScreen.setLastMessage(screen, SmsPurchaseScreen.getMessage(screen));
                        SmsPurchaseScreen.setState(screen, (byte) 0);
                    } else {
                        SmsPurchaseScreen.setMessage(screen, "感谢您开通全部游戏关卡，尽情享受游戏吧！");
                        SmsPurchaseScreen.setState(screen, (byte) 1);
                    }
                } else if (1 == result) {
                    SmsPurchaseScreen.setMessage(screen, "发送失败,您取消了发送.");
                    // After a cancel, the state goes back to 0 with the last prompt appended only
                    // when the counter is 0 or 2; any other value leaves the message alone and the
                    // state at -1.
                    if (GameDisplay.phoenixValues[1] == 0) {
                        SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                        SmsPurchaseScreen.setState(screen, (byte) 0);
                    } else if (GameDisplay.phoenixValues[1] == 2) {
                        SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                        SmsPurchaseScreen.setState(screen, (byte) 0);
                    }
                } else {
                    SmsPurchaseScreen.setMessage(screen, "发送失败,手机卡过期,或非移动的卡,或余额不足订购,或者其它原因失败.");
                    // Same rule as a cancel: the retry prompt is offered only when the counter is
                    // 0 or 2.
                    if (GameDisplay.phoenixValues[1] == 0) {
                        SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                        SmsPurchaseScreen.setState(screen, (byte) 0);
                    } else if (GameDisplay.phoenixValues[1] == 2) {
                        SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                        SmsPurchaseScreen.setState(screen, (byte) 0);
                    }
                }
            } else if (SmsPurchaseScreen.getType(screen) == 3) {
                // ===== NEW PARTNER =====
                if (0 == result) {
                    // A single success is enough: the counter rises by 2, is saved under key 3,
                    // and state 1 ends the dialog.
                    GameDisplay.phoenixValues[2] += 2;
                    GameDisplay.savePhoenixValue(3, (int) GameDisplay.phoenixValues[2]);
                    SmsPurchaseScreen.setMessage(screen, "新伙伴成功加入,一起合作击败所有敌人吧！");
                    SmsPurchaseScreen.setState(screen, (byte) 1);
                } else if (1 == result) {
                    SmsPurchaseScreen.setMessage(screen, "发送失败,您取消了发送。");
                    // Every failure text gets the last prompt appended and state 0, so the user
                    // can try again.
                    SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                    SmsPurchaseScreen.setState(screen, (byte) 0);
                } else {
                    SmsPurchaseScreen.setMessage(screen, "发送失败,手机卡过期,或非移动的卡,或余额不足订购,或者其它原因失败.");
                    SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                    SmsPurchaseScreen.setState(screen, (byte) 0);
                }
            } else if (SmsPurchaseScreen.getType(screen) == 4) {
                // ===== PERMANENT FREE REVIVE =====
                if (0 == result) {
                    // With pendingFlag 0, a success hands straight back to the owner through onKey
                    // with the type and shows it, leaving the counter untouched.
                    if (SmsPurchaseScreen.getPendingFlag(screen) == 0) {
                        SmsPurchaseScreen.getOwner(screen).onKey(SmsPurchaseScreen.getType(screen));
                        ScreenManager.setScreen(SmsPurchaseScreen.getOwner(screen));
                        return;
                    }
                    // Otherwise revive also takes two sends: at 2 the follow-up prompt is shown
                    // with state 0, and at 4 the owner is notified and shown, with the state left
                    // unchanged.
                    GameDisplay.phoenixValues[3] += 2;
                    GameDisplay.savePhoenixValue(4, (int) GameDisplay.phoenixValues[3]);
                    if (GameDisplay.phoenixValues[3] == 2) {
                        SmsPurchaseScreen.setMessage(screen, "开通永久免费复活,你已发送1条,只需再发送1条短信（2元/条,共2元,不含通信费）即可开通,是否发送？");
                        SmsPurchaseScreen.setLastMessage(screen, SmsPurchaseScreen.getMessage(screen));
                        SmsPurchaseScreen.setState(screen, (byte) 0);
                    } else if (GameDisplay.phoenixValues[3] == 4) {
                        SmsPurchaseScreen.getOwner(screen).onKey(SmsPurchaseScreen.getType(screen));
                        ScreenManager.setScreen(SmsPurchaseScreen.getOwner(screen));
                    }
                } else if (1 == result) {
                    SmsPurchaseScreen.setMessage(screen, "发送失败,您取消了发送。");
                    SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                    SmsPurchaseScreen.setState(screen, (byte) 0);
                } else {
                    SmsPurchaseScreen.setMessage(screen, "发送失败,手机卡过期,或非移动的卡,或余额不足订购,或者其它原因失败。");
                    SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                    SmsPurchaseScreen.setState(screen, (byte) 0);
                }
            } else if (SmsPurchaseScreen.getType(screen) == 5) {
                // ===== HEALING SKILL =====
                if (0 == result) {
                    // Single-send pattern: counter index 4, saved under key 5.
                    GameDisplay.phoenixValues[4] += 2;
                    GameDisplay.savePhoenixValue(5, (int) GameDisplay.phoenixValues[4]);
                    SmsPurchaseScreen.setMessage(screen, "您学会了回春术,在游戏中按*键消耗法力来回血,返回游戏体验新技能吧！");
                    SmsPurchaseScreen.setState(screen, (byte) 1);
                } else if (1 == result) {
                    SmsPurchaseScreen.setMessage(screen, "发送失败,您取消了发送.");
                    SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                    SmsPurchaseScreen.setState(screen, (byte) 0);
                } else {
                    SmsPurchaseScreen.setMessage(screen, "发送失败,手机卡过期,或非移动的卡,或余额不足订购,或者其它原因失败.");
                    SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                    SmsPurchaseScreen.setState(screen, (byte) 0);
                }
            } else if (SmsPurchaseScreen.getType(screen) == 6) {
                // ===== GOLDEN BELL =====
                if (0 == result) {
                    // Single-send pattern: counter index 5, saved under key 6.
                    GameDisplay.phoenixValues[5] += 2;
                    GameDisplay.savePhoenixValue(6, (int) GameDisplay.phoenixValues[5]);
                    SmsPurchaseScreen.setMessage(screen, "您学会金钟罩,在游戏中按#键消耗法力来获得金钟罩,返回游戏体验新技能吧！");
                    SmsPurchaseScreen.setState(screen, (byte) 1);
                } else if (1 == result) {
                    SmsPurchaseScreen.setMessage(screen, "发送失败,您取消了发送。");
                    SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                    SmsPurchaseScreen.setState(screen, (byte) 0);
                } else {
                    SmsPurchaseScreen.setMessage(screen, "发送失败,手机卡过期,或非移动的卡,或余额不足订购,或者其它原因失败。");
                    SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                    SmsPurchaseScreen.setState(screen, (byte) 0);
                }
            } else if (SmsPurchaseScreen.getType(screen) == 7) {
                // ===== FULL FIREPOWER =====
                if (0 == result) {
                    // Single-send pattern: counter index 6, saved under key 7.
                    GameDisplay.phoenixValues[6] += 2;
                    GameDisplay.savePhoenixValue(7, (int) GameDisplay.phoenixValues[6]);
                    SmsPurchaseScreen.setMessage(screen, "您和伙伴们获得了最强的火力，返回游戏体验强大的威力吧！");
                    SmsPurchaseScreen.setState(screen, (byte) 1);
                } else if (1 == result) {
                    SmsPurchaseScreen.setMessage(screen, "发送失败,您取消了发送。");
                    SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                    SmsPurchaseScreen.setState(screen, (byte) 0);
                } else {
                    SmsPurchaseScreen.setMessage(screen, "发送失败,手机卡过期,或非移动的卡,或余额不足订购,或者其它原因失败。");
                    SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                    SmsPurchaseScreen.setState(screen, (byte) 0);
                }
            } else if (SmsPurchaseScreen.getType(screen) == 8) {
                // ===== UNLIMITED SPECIAL ATTACK =====
                if (0 == result) {
                    // Set to 2 rather than raised, with no savePhoenixValue call; the success text
                    // says the effect covers the current level.
                    GameDisplay.phoenixValues[7] = 2;
                    SmsPurchaseScreen.setMessage(screen, "您开通了本关卡必杀不限使用，返回游戏体验君临天下的感觉吧！");
                    SmsPurchaseScreen.setState(screen, (byte) 1);
                } else if (1 == result) {
                    SmsPurchaseScreen.setMessage(screen, "发送失败,您取消了发送。");
                    SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                    SmsPurchaseScreen.setState(screen, (byte) 0);
                } else {
                    SmsPurchaseScreen.setMessage(screen, "发送失败,手机卡过期,或非移动的卡,或余额不足订购,或者其它原因失败。");
                    SmsPurchaseScreen.concat(screen, SmsPurchaseScreen.getLastMessage(screen));
                    SmsPurchaseScreen.setState(screen, (byte) 0);
                }
            }
        }
    }
}

/*
 * Shows one step of an SMS purchase flow selected by a type number and turns key presses into the
 * next step. The constructor picks a product code, message text and starting state from the type,
 * GameDisplay.phoenixValues and GameWorld.stageIndex. paint draws the text for the current state
 * and its corner labels. update reads ScreenManager.keyState and either returns to the owning
 * GameWorld, opens the main menu or a NameEntryForm, or starts an SmsSendThread with this screen.
 * The static accessors at the end read and set the private fields from elsewhere in the package,
 * so state and message can change from outside after sending starts.
 */
package unnamed;

import com.phoenix.phoenixdances.GameView;
import com.phoenix.phoenixdances.ScreenManager;

import javax.microedition.lcdui.Graphics;

public final class SmsPurchaseScreen
    implements GameView 
{

    /**
     * Game returned to by most exits; update passes the type to its onKey in state 1 and in the
     * type 4 case that needs no sending.
     */
    private GameWorld owner;
    private String message="";
    /**
     * Copy of the prompt taken at construction or after a choice in state -3; setting state -1
     * replaces message but not this field.
     */
    private String lastMessage;
    /**
     * The constructor's type argument cut to a byte; update branches on it.
     */
    private byte type;
    /**
     * Set per type in the constructor and read only through getProductCode; types 5 and 6 share
     * 29, types 7 and 8 share 11, and types without a case leave it 0.
     */
    private byte productCode;
    /**
     * 0 is a prompt with two corner labels, 1 is information with one label, -3 is a fixed
     * two-line choice, and -1 is set when sending starts; in -1 update ignores every key, so only
     * setState can move it on.
     */
    private byte state;
    /**
     * Created empty here and reachable only through getPayload.
     */
    private ItemStore payload;
    /**
     * Set to 0 or 1 by the two choice keys in state -3 and read only through getPendingFlag.
     */
    private byte pendingFlag;
    /**
     * Number of wrapped lines; -1 until the first paint, then recomputed on every paint.
     */
    private int pageCount;

    public SmsPurchaseScreen(GameWorld world, int i)
    {
        state = 0;
        payload = new ItemStore();
        pendingFlag = 0;
        pageCount = -1;
        owner = world;
        // Types without a case, and phoenixValues entries not tested below, leave the message
        // empty and the state 0.
        switch(i)
        {
        default:
            break;

        case 2: // '\002'
            productCode = 15;
            // phoenixValues[1] equal to 0 or 2 picks one of two prompt texts; any other value
            // leaves the message empty.
            if(GameDisplay.phoenixValues[1] == 0)
            {
                message = "\u652F\u6301\u6B63\u7248,\u53EA\u9700\u53D1\u90012\u6761\u77ED\u4FE1\uFF082\u5143/\u6761,\u51714\u5143,\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u5C31\u53EF\u4EE5\u6C38\u4E45\u4EAB\u53D7\u672C\u6E38\u620F.\u662F\u5426\u53D1\u9001\uFF1F";
                break;
            }
            if(GameDisplay.phoenixValues[1] == 2)
                message = "\u652F\u6301\u6B63\u7248,\u60A8\u5DF2\u53D1\u9001\u4E861\u6761,\u53EA\u9700\u518D\u53D1\u90011\u6761\u77ED\u4FE1\uFF082\u5143/\u6761,\u51712\u5143,\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u5C31\u53EF\u4EE5\u6C38\u4E45\u4EAB\u53D7\u672C\u6E38\u620F.\u662F\u5426\u53D1\u9001\uFF1F";
            break;

        case 3: // '\003'
            productCode = 21;
            // Type 3 offers a purchase only from stageIndex 6 on and only while phoenixValues[2]
            // is 0; otherwise it becomes an information screen (state 1).
            if(GameWorld.stageIndex >= 6)
            {
                if(GameDisplay.phoenixValues[2] == 0)
                {
                    message = "\u5F3A\u5927\u7684\u540C\u4F34\u52A0\u5165,\u53EA\u9700\u8981\u53D1\u90011\u6761\u77ED\u4FE1\uFF082\u5143/\u6761,\u51712\u5143,\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u4FBF\u53EF\u4EE5\u4F7F\u4ED6\u6210\u4E3A\u4F60\u575A\u5F3A\u7684\u540E\u76FE.\u662F\u5426\u53D1\u9001\uFF1F";
                } else
                {
                    message = "\u60A8\u5DF2\u5F00\u901A\u7B2C\u4E09\u4EBA,\u6E38\u620F\u4E2D\u6309\u5DE6\u8F6F\u952E\u53EF\u6362\u4EBA";
                    state = 1;
                }
            } else
            {
                message = "\u60A8\u8FD8\u6CA1\u8FBE\u5230\u5F00\u901A\u7B2C\u4E09\u4E2A\u961F\u53CB\u7684\u6761\u4EF6,\u8BF7\u5728\u5176\u52A0\u5165\u6218\u6597\u540E\u518D\u8BD5";
                state = 1;
            }
            break;

        case 4: // '\004'
            productCode = 16;
            int j = GameDisplay.phoenixValues[3];
            // Below 4 gives state -3, which draws the two-line choice instead of a message;
            // exactly 4 gives a prompt whose confirm key skips sending in update; above 4 leaves
            // state 0 with an empty message.
            if(j < 4)
                state = -3;
            else
            if(j == 4)
                message = "\u9A6C\u4E0A\u201C\u514D\u8D39\u201D\u539F\u5730\u590D\u6D3B,\u662F\u5426\u590D\u6D3B\uFF1F";
            break;

        case 5: // '\005'
            productCode = 29;
            if(GameDisplay.phoenixValues[4] == 0)
            {
                message = "\u7ACB\u523B\u5B66\u4F1A\u56DE\u6625\u672F,\u5728\u6E38\u620F\u4E2D\u6309'*'\u952E\u56DE\u8840,\u53EA\u9700\u8981\u53D1\u90011\u6761\u77ED\u4FE1\uFF082\u5143/\u6761,\u51712\u5143,\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u5373\u53EF\u6FC0\u6D3B\u6B64\u6280\u80FD.\u662F\u5426\u53D1\u9001\uFF1F";
            } else
            {
                message = "\u60A8\u5DF2\u5B66\u4F1A\u4E86\u56DE\u6625\u672F,\u5728\u6E38\u620F\u4E2D\u6309'*'\u952E\u56DE\u8840,\u6CD5\u529B\u4E0D\u8DB3\u5219\u65E0\u6CD5\u4F7F\u7528\u6B64\u6280\u80FD,\u62FE\u53D6\u9053\u5177\u53EF\u4EE5\u589E\u52A0\u6CD5\u529B.";
                state = 1;
            }
            break;

        case 6: // '\006'
            productCode = 29;
            if(GameDisplay.phoenixValues[5] == 0)
                message = "\u7ACB\u523B\u5B66\u4F1A\u91D1\u949F\u7F69,\u5728\u6E38\u620F\u4E2D\u6309'#'\u952E\u4FBF\u53EF\u7ACB\u523B\u8FDB\u5165\u65E0\u654C\u72B6\u6001,\u53EA\u9700\u8981\u53D1\u90011\u6761\u77ED\u4FE1\uFF082\u5143/\u6761,\u51712\u5143,\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u5373\u53EF\u6FC0\u6D3B\u6B64\u6280\u80FD,\u662F\u5426\u53D1\u9001\uFF1F";
            else
            {
                message = "\u60A8\u5DF2\u5B66\u4F1A\u4E86\u91D1\u949F\u7F69,\u5728\u6E38\u620F\u4E2D\u6309'#'\u952E\u4FBF\u53EF\u7ACB\u523B\u8FDB\u5165\u65E0\u654C\u72B6\u6001,\u6CD5\u529B\u4E0D\u8DB3\u5219\u65E0\u6CD5\u4F7F\u7528\u6B64\u6280\u80FD,\u62FE\u53D6\u9053\u5177\u53EF\u4EE5\u589E\u52A0\u6CD5\u529B.";
                state = 1;
            }
            break;

        case 7: // '\007'
            productCode = 11;
            if(GameDisplay.phoenixValues[6] == 0)
                message = "\u4F7F\u6240\u6709\u7684\u89D2\u8272\u7ACB\u523B\u83B7\u5F97\u6700\u5927\u706B\u529B,\u53EA\u9700\u8981\u53D1\u90011\u6761\u77ED\u4FE1\uFF082\u5143/\u6761\uFF0C\u51712\u5143,\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u5373\u53EF\u6FC0\u6D3B\u6B64\u6280\u80FD,\u662F\u5426\u53D1\u9001\uFF1F";
            else
            {
                message = "\u60A8\u7684\u6240\u6709\u7684\u89D2\u8272\u6700\u5927\u706B\u529B\u5DF2\u5F00\u901A.";
                state = 1;
            }
            break;

        case 8: // '\b'
            productCode = 11;
            if(GameDisplay.phoenixValues[7] == 0)
                message = "\u4F7F\u60A8\u7684\u89D2\u8272\u7ACB\u523B\u83B7\u5F97\u65E0\u9650\u80FD\u91CF,\u53D1\u90011\u6761\u77ED\u4FE1\uFF082\u5143/\u6761,\u51712\u5143,\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u5373\u53EF\u5728\u672C\u5173\u968F\u610F\u4F7F\u7528\u5FC5\u6740,\u662F\u5426\u53D1\u9001\uFF1F";
            else
            {
                message = "\u60A8\u5DF2\u5F00\u901A\u672C\u5173\u5FC5\u6740\u968F\u610F\u4F7F\u7528\uFF01";
                state = 1;
            }
            break;
        }
        // The byte cast keeps the low 8 bits; the cases use 2 to 8.
        type = (byte)i;
        lastMessage = message;
    }

    public final void paint(Graphics g)
    {
        String s = "\u9A6C\u4E0A\u539F\u5730\u590D\u6D3B\u6309'1'\u952E";
        // The first label's width also places the second line, so both lines start at the same x.
        int labelWidth = g.getFont().stringWidth(s);
        int lineHeight = g.getFont().getHeight();
        g.setColor(0x55acde);
        if(state == -3)
        {
            // Subtraction binds tighter than >>, so x is (screenWidth - labelWidth) >> 1; anchor
            // 20 is TOP|LEFT.
            g.drawString(s, GameDisplay.screenWidth - labelWidth >> 1, (GameDisplay.screenHeight >> 1) - lineHeight, 20);
            g.drawString("\u6C38\u4E45\u514D\u8D39\u590D\u6D3B\u6309'2'\u952E", GameDisplay.screenWidth - labelWidth >> 1, GameDisplay.screenHeight >> 1, 20);
        } else
        {
            // Wraps the message into lines of a fixed number of characters
            int okWidth = g.getFont().stringWidth("\u786E\u5B9A");
            // okWidth measures a two-character string, so half of it serves as one character
            // width: screenWidth 176 and okWidth 24 give 152 / 12 = 12 characters per line.
            int charsPerLine = (GameDisplay.screenWidth - okWidth) / (okWidth >> 1);
            pageCount = message.length() / charsPerLine;
            // Rounds up: a 30-character message at 12 per line gives 2 full lines plus 6
            // characters left over, so 3 lines.
            if(message.length() % charsPerLine != 0)
                pageCount++;
            // Centres the block vertically: with screenHeight 208 and lineHeight 16, three lines
            // start at (208 - 48) >> 1 = 80.
            int top = (GameDisplay.screenHeight - lineHeight * pageCount) >> 1;
            for(int line = 0; line < pageCount; line++)
            {
                int start = line * charsPerLine;
                int end = start + charsPerLine;
                // The last line stops at the message end, for example characters 24 to 30 of a
                // 30-character message.
                if(end > message.length())
                    end = message.length();
                String s1 = message.substring(start, end);
                int lineWidth = g.getFont().stringWidth(s1);
                g.drawString(s1, GameDisplay.screenWidth - lineWidth >> 1, top + line * lineHeight, 20);
            }

        }
        // Only states 0 and 1 draw corner labels; states -1 and -3 draw none.
        if(state == 0)
        {
            g.setColor(0x55acde);
            int fontHeight = g.getFont().getHeight();
            // MIDP reads anchor 0 as TOP|LEFT, so this character sits 1 pixel from the left edge,
            // one font height plus 1 above the bottom.
            g.drawChar('\u662F', 1, GameDisplay.screenHeight - fontHeight - 1, 0);
            // Right-aligned by its own character width, with a 1-pixel margin.
            g.drawChar('\u5426', GameDisplay.screenWidth - g.getFont().charWidth('\u5426') - 1, GameDisplay.screenHeight - fontHeight, 20);
        } else
        if(state == 1)
        {
            g.setColor(0x55acde);
            String s2 = "\u8FD4\u56DE";
            int backWidth = g.getFont().stringWidth(s2);
            int backHeight = g.getFont().getHeight();
            g.drawString(s2, GameDisplay.screenWidth - backWidth - 1, GameDisplay.screenHeight - backHeight, 20);
        }
    }

    public final void update()
    {
        // Each call handles only the first set bit in this chain; keyState is cleared at the end
        // so a press acts once.
        if((ScreenManager.keyState & 0x10000) != 0)
        {
            if(state == 0)
            {
                // Type 2 drops the owner and goes straight to a new MainMenu.
                if(type == 2)
                {
                    owner = null;
                    ScreenManager.setScreen(new MainMenu());
                    return;
                } else
                if(type == 4)
                {
                    // The score is read before the shared GameWorld vectors and the images are
                    // cleared, then handed to a NameEntryForm as a lost game.
                    long score = owner.getPlayer().getScore();
                    GameDisplay.releaseExplodeImages();
                    GameWorld.shots.removeAllElements();
                    GameWorld.missiles.removeAllElements();
                    GameWorld.bullets.removeAllElements();
                    GameWorld.actors.removeAllElements();
                    GameWorld.sprites.removeAllElements();
                    GameWorld.drops.removeAllElements();
                    GameDisplay.releaseImages();
                    owner = null;
                    ScreenManager.setScreen(new NameEntryForm(false, score));
                } else
                if(type >= 5 || type == 3)
                {
                    // Types 3 and 5 or above go back to the game unchanged; in state 0 the
                    // remaining types stay on this screen.
                    ScreenManager.setScreen(owner);
                }
            } else
            if(state == 1)
            {
                // In state 1 the owner is told the type before the game resumes.
                owner.onKey(type);
                ScreenManager.setScreen(owner);
            }
        } else
        if((ScreenManager.keyState & 0x8000) != 0)
        {
            if(state == 0)
            {
                // The type 4 prompt built for phoenixValues[3] == 4 is handled like state 1,
                // without sending.
                if(type == 4 && GameDisplay.phoenixValues[3] == 4)
                {
                    owner.onKey(type);
                    ScreenManager.setScreen(owner);
                    return;
                }
                message = "\u53D1\u9001\u4E2D\uFF0C\u8BF7\u7A0D\u5019...";
                // State -1 blocks all key handling in this method; the thread gets this screen and
                // can reach its fields through the static accessors.
                state = -1;
                (new SmsSendThread(this)).start();
            }
        } else
        if((ScreenManager.keyState & 2) != 0)
        {
            if(state == -3)
            {
                message = "\u6253\u5230\u8FD9\u91CC\u4E0D\u5BB9\u6613\u554A\uFF01\u9A6C\u4E0A\u539F\u5730\u590D\u6D3B,\u60A8\u548C\u6240\u6709\u6218\u53CB\u751F\u547D\u6CD5\u529B\u5927\u62DB\u5168\u6EE1,\u53D1\u90011\u6761\u77ED\u4FE1\uFF082\u5143/\u6761,\u51712\u5143,\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u9A6C\u4E0A\u590D\u6D3B,\u662F\u5426\u53D1\u9001\uFF1F";
                lastMessage = message;
                // Bit 2 in the choice screen turns it into a prompt (state 0) with pendingFlag 0.
                state = 0;
                pendingFlag = 0;
            }
        } else
        if((ScreenManager.keyState & 4) != 0)
        {
            if(state == -3)
            {
                // With a value other than 0 or 2, the message keeps its previous text; pendingFlag
                // 1 records that this choice was taken.
                byte reviveState = GameDisplay.phoenixValues[3];
                if(reviveState == 0)
                    message = "\u5F00\u901A\u6C38\u4E45\u514D\u8D39\u590D\u6D3B,\u53EA\u9700\u53D1\u90012\u6761\u77ED\u4FE1\uFF082\u5143/\u6761,\u51714\u5143,\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09,\u662F\u5426\u53D1\u9001\uFF1F";
                if(reviveState == 2)
                    message = "\u5F00\u901A\u6C38\u4E45\u514D\u8D39\u590D\u6D3B,\u4F60\u5DF2\u53D1\u90011\u6761,\u53EA\u9700\u518D\u53D1\u90011\u6761\u77ED\u4FE1\uFF082\u5143/\u6761,\u51712\u5143,\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u5373\u53EF\u5F00\u901A,\u662F\u5426\u53D1\u9001\uFF1F";
                lastMessage = message;
                state = 0;
                pendingFlag = 1;
            }
        }
        ScreenManager.keyState = 0;
    }

	/**
	 * Package-level static accessors over the private fields; each setter returns the value it
	 * stored.
	 */
	static byte getProductCode(SmsPurchaseScreen screen) {
		return screen.productCode;
	}

	static ItemStore getPayload(SmsPurchaseScreen screen) {
		return screen.payload;
	}

	static byte getState(SmsPurchaseScreen screen) {
		return screen.state;
	}

	static byte getType(SmsPurchaseScreen screen) {
		return screen.type;
	}

	static String setMessage(SmsPurchaseScreen screen, String s) {
		screen.message = s;
		return s;
	}

	static String getLastMessage(SmsPurchaseScreen screen) {
		return screen.lastMessage;
	}

	static byte setState(SmsPurchaseScreen screen, byte newState) {
		screen.state = newState;
		return newState;
	}

    static String setLastMessage(SmsPurchaseScreen screen, String s1)
    {
        screen.lastMessage = s1;
        return s1;
    }

	static String getMessage(SmsPurchaseScreen screen) {
		return screen.message;
	}

	static String concat(SmsPurchaseScreen screen, Object obj) {
		// append(Object) adds String.valueOf(obj), so a null argument adds the text "null".
		screen.message = (new StringBuffer()).append(screen.message).append(obj).toString();
		return screen.message;
	}

	static byte getPendingFlag(SmsPurchaseScreen screen) {
		return screen.pendingFlag;
	}

	static GameWorld getOwner(SmsPurchaseScreen screen) {
		return screen.owner;
	}
}

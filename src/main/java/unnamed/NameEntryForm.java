/*
 * Collects a player name once a game is over and saves it with the final score in the
 * "phoenixDancesOrder" record store as UTF-8 text "name;score". The constructor builds the form,
 * shows it and opens the store, and commandAction then drives the rest. OK reads the records,
 * ordered highest score first by compare. It either adds a new record or, when a name among the
 * first five matches, shows a confirmation alert whose confirm command overwrites that record
 * through the id kept in recordId. Cancel, OK and confirm each end by closing the store and
 * opening a new MainMenu, while the alert's cancel goes back to the form with the store still
 * open.
 */
package unnamed;

import com.phoenix.phoenixdances.GameView;
import com.phoenix.phoenixdances.MainMidlet;
import com.phoenix.phoenixdances.ScreenManager;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Screen shown after a game ends: asks for a name and adds "name;score" to the
 * "phoenixDancesOrder" record store, or overwrites an entry of the same name in the top five.
 */
public final class NameEntryForm
    implements GameView, CommandListener, RecordComparator
{

    /**
     * Chosen by the won flag; used as the form title and drawn by paint.
     */
    private String title;
    private Form form;
    private Alert alert;
    private TextField nameField;
    private Command okCommand;
    private Command cancelCommand;
    private Command confirmCommand;
    private Command overwriteCancelCommand;
    /**
     * Read when OK is chosen and kept so the confirm command can rebuild the record after the
     * alert.
     */
    private String inputName;
    /**
     * Id of the record last read in the OK scan; when the alert is shown it is the id of the
     * matching record, which confirm overwrites.
     */
    private int recordId;
    /**
     * Opened once in the constructor; if opening fails the exception is dropped and the field
     * stays null, so later calls on it fail inside their try blocks.
     */
    private RecordStore recordStore;
    /**
     * Written after the separator as decimal text by StringBuffer.append(long).
     */
    private long score;
    /**
     * The same separator compare() searches for.
     */
    private char separator = ';';


    public NameEntryForm(boolean won, long finalScore)
    {
        title = null;
        form = null;
        nameField = null;
        if (won)
            title = "\u60A8\u53D6\u5F97\u4E86\u901A\u5173\u4F1F\u4E1A!";
        else
            title = "\u60A8\u58EE\u70C8\u6218\u6B7B\u4E86!";
        score = finalScore;
        form = new Form(title);
        // Empty initial text, at most 4 characters, constraint 0 (TextField.ANY).
        nameField = new TextField("\u8BF7\u8F93\u5165\u60A8\u7684\u540D\u5B57:", "", 4, 0);
        // Command types 4 and 3 are Command.OK and Command.CANCEL; commandAction tells commands
        // apart by reference, not by type.
        okCommand = new Command("\u786E\u5B9A", 4, 1);
        cancelCommand = new Command("\u53D6\u6D88", 3, 1);
        form.append(nameField);
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(this);
        Display.getDisplay(MainMidlet.getMainMidlet()).setCurrent(form);
        try
        {
            // true creates the store if it does not exist yet.
            recordStore = RecordStore.openRecordStore("phoenixDancesOrder", true);
        }
        catch(Exception exception)
        {
            
        }
    }

    public final void paint(Graphics g)
    {
        // 65280 is 0x00FF00, pure green.
        g.setColor(65280);
        int i = MainMidlet.getCanvasInstance().getHeight() >> 1;
        int j = MainMidlet.getCanvasInstance().getWidth() >> 1;
        // Anchor 20 is TOP|LEFT, so the title starts 80 pixels left of the canvas centre with its
        // top at mid-height.
        g.drawString(title, j - 80, i, 20);
    }

    public final void update()
    {
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == cancelCommand)
        {
            // Closing has its own try so a failure, or a store that never opened, does not stop
            // the return to the menu.
            try { recordStore.closeRecordStore(); } catch(Exception exception) {}
            MainMidlet.reset();
            ScreenManager.setScreen(null);
            ScreenManager.setScreen(new MainMenu());
        } else
        if(command == okCommand)
        {
            try
            {
                // Records come sorted by score, highest first; only the first five are checked
                RecordEnumeration records = recordStore.enumerateRecords(null, this, false);
                int i = 0;
                inputName = nameField.getString();
                while(records.hasNextElement())
                {
                    recordId = records.nextRecordId();
                    byte record[] = recordStore.getRecord(recordId);
                    String s = new String(record, "UTF-8");
                    // Cutting at the last separator keeps a name that itself contains ';' whole,
                    // since the score part has none: "a;b;900" gives the name "a;b".
                    String name = s.substring(0, s.lastIndexOf(separator)).trim();
                    if(inputName.equals(name))
                    {
                        // The alert is built on the first match and reused; later matches only
                        // replace its text.
                        if(alert == null)
                        {
                            alert = new Alert("\u786E\u8BA4\u7A97\u53E3", (new StringBuffer()).append("\u60A8\u8F93\u5165\u7684\u540D\u5B57\u5DF2\u5B58\u5728?\u786E\u8BA4\u8986\u76D6\u539F\u6765\u8BB0\u5F55\u5417?\r\n\u539F\u8BB0\u5F55:").append(s).toString(), null, AlertType.CONFIRMATION);
                            // The alert stays until a command is chosen.
                            alert.setTimeout(Alert.FOREVER);
                            // Both alert commands have type 3 (Command.CANCEL) and priority 1, so
                            // only their references tell them apart in commandAction.
                            confirmCommand = new Command("\u786E\u8BA4", 3, 1);
                            overwriteCancelCommand = new Command("\u53D6\u6D88", 3, 1);
                            alert.addCommand(confirmCommand);
                            alert.addCommand(overwriteCancelCommand);
                            alert.setCommandListener(this);
                        } else
                        {
                            alert.setString((new StringBuffer()).append("\u60A8\u8F93\u5165\u7684\u540D\u5B57\u5DF2\u5B58\u5728?\u786E\u8BA4\u8986\u76D6\u539F\u6765\u8BB0\u5F55\u5417?\r\n\u539F\u8BB0\u5F55:").append(s).toString());
                        }
                        Display.getDisplay(MainMidlet.getMainMidlet()).setCurrent(alert);
                        // Returning here leaves the store open and recordId on the matched record
                        // for the confirm or cancel command.
                        return;
                    }
                    // i counts records read without a match; the fifth one makes ++i reach 5 and
                    // ends the scan, so a name found only in sixth place is added as a new record.
                    if(++i > 4)
                        break;
                }

                // For example, name "Ann" and score 1500 give "Ann;1500".
                String s1 = (new StringBuffer()).append(inputName).append(separator).append(score).toString();
                byte bytes[] = s1.getBytes("UTF-8");
                int j = bytes.length;
                // With no name match the score is added as a new record; the ranking shows the
                // best five.
                recordStore.addRecord(bytes, 0, j);
                recordStore.closeRecordStore();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                try { recordStore.closeRecordStore(); } catch(Exception exception) {}
            }
            // Reached after success and after failure alike.
            MainMidlet.reset();
            ScreenManager.setScreen(null);
            ScreenManager.setScreen(new MainMenu());
        } else
        if(command == confirmCommand)
        {
            // Same "name;score" form as a new record, but written over the matched id, so the
            // number of records stays the same.
            String s2 = (new StringBuffer()).append(inputName).append(separator).append(score).toString();
            try
            {
                byte bytes[] = s2.getBytes("UTF-8");
                int length = bytes.length;
                recordStore.setRecord(recordId, bytes, 0, length);
                recordStore.closeRecordStore();
            }
            catch(Exception exception1)
            {
                try { recordStore.closeRecordStore(); } catch(Exception exception) {}
            }
            MainMidlet.reset();
            ScreenManager.setScreen(null);
            ScreenManager.setScreen(new MainMenu());
        } else
        if(command == overwriteCancelCommand)
            Display.getDisplay(MainMidlet.getMainMidlet()).setCurrent(form);
    }

    // Orders records by the score after the last ';', highest first
    public final int compare(byte record1[], byte record2[])
    {
        // Decoded with the platform default encoding; only the digits after the last ';' are used,
        // and those ASCII digits read the same as in UTF-8.
        String s = new String(record1);
        String s1 = new String(record2);
        String s2 = s.substring(s.lastIndexOf(';') + 1, s.length());
        String s3 = s1.substring(s1.lastIndexOf(';') + 1, s1.length());
        int score1 = Integer.parseInt(s2.trim());
        int score2 = Integer.parseInt(s3.trim());
        // Returning 1 (RecordComparator.FOLLOWS) when record1 has the lower score puts higher
        // scores first: "A;300" against "B;500" gives 1, so B comes before A.
        if(score1 < score2)
            return 1;
        if(score1 > score2)
            return -1;
        else
            return 0;
    }
}

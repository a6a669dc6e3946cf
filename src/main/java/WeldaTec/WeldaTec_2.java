/*
 * A subnet calculator for a Java ME phone: the user enters an IPv4 address and picks a prefix
 * length, and the Calcola command shows mask, network, broadcast, host count, class and address
 * type on a second form. The constructor only creates objects, and startApp fills the forms on
 * first start and restores the last IP and mask from record store IpCalc, which destroyApp
 * rewrites on exit. All address math goes through IpUtil as longs holding 32-bit values, and the
 * selected mask index doubles as the number of host bits.
 */
package WeldaTec;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class WeldaTec_2 extends MIDlet implements CommandListener {

    private RecordStore rs = null;
    private Form mainForm;
    private Form resultForm;
    
    private Command exitCommand;
    private Command calcCommand;
    private Command backMainCommand;
    private Command backResultCommand;
    
    private Display display;
    
    private TextField ipField;
    private ChoiceGroup maskChoice;
    
    /**
     * Holds 32 one bits, and subtracting a host-bit mask from it yields the subnet mask, e.g.
     * 0xFFFFFFFF - 255 = 255.255.255.0.
     */
    private long allBits = 0xFFFFFFFFL;
    
    public WeldaTec_2() {
        
        display = Display.getDisplay(this);
        
        exitCommand = new Command("Esci", Command.EXIT, 0);
        calcCommand = new Command("Calcola", Command.OK, 0);
        backMainCommand = new Command("Indietro", Command.EXIT, 0);
        backResultCommand = new Command("Indietro", Command.OK, 0);
        
        mainForm     = new Form("WeldaTec");
        // A maximum length of 15 fits the longest dotted address, 255.255.255.255.
        ipField      = new TextField("Indirizzo IP:", "0.0.0.0", 15, TextField.SENSITIVE | TextField.NON_PREDICTIVE);
        maskChoice   = new ChoiceGroup("Subnet mask:", Choice.POPUP);
        
        resultForm   = new Form("WeldaTec");
        
    }

    public void startApp() {

        // On a resume after pauseApp the forms are already built, and they and the shown screen stay.
        if (mainForm.size() > 0) return;

        // Entries run from /32 down to /0, so entry i has prefix 32 - i and i host bits; for s =
        // 24, 2^8 - 1 = 255 is cleared, giving [24] 255.255.255.0.
        for( long s=32; s>=0; s--)
        {
            maskChoice.append( "[" + String.valueOf(s) + "] " + IpUtil.toIpString( allBits - ( IpUtil.pow(2, 32 - s) - 1) ), null);
        }
        
        // Index 8 is the /24 entry, the default unless a saved index replaces it below.
        maskChoice.setSelectedIndex(8, true);
        
        try {
            
            rs = RecordStore.openRecordStore("IpCalc", true,  RecordStore.AUTHMODE_PRIVATE, true);
            
            // Only a store holding exactly the two records written by destroyApp is read: record 1
            // the IP string, record 2 the mask index as decimal text.
            if (rs.getNumRecords() == 2) {
                
                String ipattempt = new String( rs.getRecord(1) );
                // A stored IP that fails isValidIp leaves both defaults in place, the mask
                // included.
                if(IpUtil.isValidIp(ipattempt))
                {
                    int selmask = Integer.valueOf(new String( rs.getRecord(2) )).intValue();
                    ipField.setString(ipattempt);
                    maskChoice.setSelectedIndex(selmask, true);
                }
            }
            
            rs.closeRecordStore();
            
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
                
        ipField.setLayout(Item.LAYOUT_2 | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_AFTER);
        mainForm.append(ipField);
        
        maskChoice.setLayout(Item.LAYOUT_2 | Item.LAYOUT_SHRINK | Item.LAYOUT_NEWLINE_AFTER);
        mainForm.append(maskChoice);
        
        mainForm.append( new StringItem("Copyright:", "2011 - Marco", StringItem.PLAIN) );
        
        mainForm.addCommand(exitCommand);
        mainForm.addCommand(calcCommand);
        mainForm.setCommandListener(this);
        
        // Both commands on the result form just return to mainForm.
        resultForm.addCommand(backMainCommand);
        resultForm.addCommand(backResultCommand);
        resultForm.setCommandListener(this);
        
        display.setCurrent(mainForm);
        
    }
    
    public void pauseApp() { }

    public void destroyApp(boolean unconditional) {
        
        try {
            
            // Deleting first leaves only the two records written below; if the IP is invalid
            // nothing is written, so the next startApp gets an empty store and keeps the defaults.
            RecordStore.deleteRecordStore("IpCalc");
            
            if(IpUtil.isValidIp(ipField.getString()))
            {
                rs = RecordStore.openRecordStore("IpCalc", true,  RecordStore.AUTHMODE_PRIVATE, true);
                
                // The new store numbers from 1: the IP is record 1, the mask index record 2.
                rs.addRecord( ipField.getString().getBytes(), 0, ipField.getString().getBytes().length );
                rs.addRecord( String.valueOf(maskChoice.getSelectedIndex()).getBytes(), 0, String.valueOf(maskChoice.getSelectedIndex()).getBytes().length );
                
                rs.closeRecordStore();
            }

        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        
    }
    
    public void commandAction(Command command, Displayable displayable) {
        
        if (command == exitCommand) {
            // Saves the current IP and mask before the MIDlet ends.
            destroyApp(false);
            notifyDestroyed();
        }
        if (command == backMainCommand) {
            display.setCurrent(mainForm);
        }
        
        if (command == calcCommand) {
            
            if(IpUtil.isValidIp(ipField.getString()))
            {
                long ip = IpUtil.parseIp(ipField.getString());
                // the selected index is the number of host bits
                long diff = IpUtil.pow(2, maskChoice.getSelectedIndex()) - 1;
                
                long nw = ip & (allBits - diff);
                long bc = nw + diff;
                
                String valido = "Valido";
                
                if(ip == nw) valido = "NON VALIDO - IP = Network!";
                // This runs after the network test, so it wins when both hold, as at /32 where ip,
                // network and broadcast coincide.
                if(ip == bc) valido = "NON VALIDO - IP = Broadcast!";

                // Usable hosts exclude network and broadcast, so /24 gives 254; index 1 (/31)
                // gives h = 0 and the text Mask non valida!.
                long h = diff - 1;

                String hosts = "";

                if(h == -2)
                    hosts = "Tutta internet!";
                else if(h == -1)
                {
                    // Index 0 (/32) gives diff 0 and h = -1: a single address, and the status set
                    // above is replaced.
                    hosts = "1";
                    valido = "Host singolo";
                }
                else if(h == 0)
                    hosts = "Mask non valida!";
                else
                    hosts = String.valueOf(h);

                String classe = "";
                
                    // Class comes from the leading bits of the first octet: 0 for A, 10 for B, 110
                    // for C, 1110 for D, anything else E, and the label pairs it with the class's
                    // default mask.
                    if(ip>=0x00000000L && ip<=0x7FFFFFFFL)                  classe = "A - 255.0.0.0";
                    else if(ip>=0x80000000L && ip<=0xBFFFFFFFL)             classe = "B - 255.255.0.0";
                    else if(ip>=0xC0000000L && ip<=0xDFFFFFFFL)             classe = "C - 255.255.255.0";
                    else if(ip>=0xE0000000L && ip<=0xEFFFFFFFL)             classe = "D - Multicast";
                    else                                                    classe = "E - Riservato";

                String tipo = "";
                
                    if(ip>=0x00000000L && ip<=0x00FFFFFFL)                  tipo = "Indirizzi ZERO (riservati)";
                    else if(ip>=0x0A000000L && ip<=0x0AFFFFFFL)             tipo = "Privato";
                    else if(ip>=0xAC100000L && ip<=0xAC1FFFFFL)             tipo = "Privato" ;
                    else if(ip>=0xC0A80000L && ip<=0xC0A8FFFFL)             tipo = "Privato" ;
                    else if(ip>=0x7F000000L && ip<=0x7FFFFFFFL)             tipo = "Loopback" ;
                    else if(ip>=0xA9FE0000L && ip<=0xA9FEFFFFL)             tipo = "Zero Configuration Networking" ;
                    else if(ip>=0xC0000200L && ip<=0xC00002FFL)             tipo = "Esempio di IP su documentazione" ;
                    else if(ip>=0xC0586300L && ip<=0xC05863FFL)             tipo = "IPv6 to IPv4 relay Anycast" ;
                    else if(ip>=0xC6120000L && ip<=0xC613FFFFL)             tipo = "Network Device Benchmark" ;
                    else if(ip>=0xE0000000L && ip<=0xEFFFFFFFL)             tipo = "Multicast" ;
                    else if(ip>=0xF0000000L && ip<=0xFFFFFFFFL)             tipo = "Riservato" ;
                    else                                                    tipo = "Pubblico" ;
                
                // Clearing first keeps repeated calculations from stacking items on the form.
                resultForm.deleteAll();
                
                resultForm.append( new StringItem("Indirizzo IP", IpUtil.toIpString(ip), StringItem.PLAIN) );
                // Every item but the last ends its line, so each value sits on its own row.
                resultForm.get(resultForm.size()-1).setLayout(Item.LAYOUT_NEWLINE_AFTER);
                
                resultForm.append( new StringItem("Subnet Mask:", IpUtil.toIpString(allBits - diff), StringItem.PLAIN) );
                resultForm.get(resultForm.size()-1).setLayout(Item.LAYOUT_NEWLINE_AFTER);
                
                resultForm.append( new StringItem("Tipo indirizzo:", tipo, StringItem.PLAIN) );
                resultForm.get(resultForm.size()-1).setLayout(Item.LAYOUT_NEWLINE_AFTER);
                
                resultForm.append( new StringItem("Classe rete:", classe, StringItem.PLAIN) );
                resultForm.get(resultForm.size()-1).setLayout(Item.LAYOUT_NEWLINE_AFTER);
                
                resultForm.append( new StringItem("Stato:", valido, StringItem.PLAIN) );
                resultForm.get(resultForm.size()-1).setLayout(Item.LAYOUT_NEWLINE_AFTER);
                
                resultForm.append( new StringItem("Broadcast", IpUtil.toIpString(bc), StringItem.PLAIN) );
                resultForm.get(resultForm.size()-1).setLayout(Item.LAYOUT_NEWLINE_AFTER);
                
                resultForm.append( new StringItem("Hosts:", hosts, StringItem.PLAIN) );
                resultForm.get(resultForm.size()-1).setLayout(Item.LAYOUT_NEWLINE_AFTER);
                
                resultForm.append( new StringItem("Network", IpUtil.toIpString(nw), StringItem.PLAIN) );
                
                display.setCurrent(resultForm);
                
            } else {
                
                Alert errorAlert = new Alert("Indirizzo IP non valido", "L'indirizzo IP deve nel formato numerico decimale separato da punti, ad esempio 10.0.0.1 e non deve contenere lettere.", null, AlertType.ERROR);
                errorAlert.setTimeout(Alert.FOREVER);
                // With a FOREVER timeout the alert stays until dismissed, after which mainForm
                // shows again with the entered text unchanged.
                display.setCurrent(errorAlert, mainForm);
            }
        }
        
        // Does the same as backMainCommand, returning to mainForm.
        if (command == backResultCommand)
            display.setCurrent(mainForm);
        
    }
}

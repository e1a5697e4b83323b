package com.evvevio.smail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

import org.junit.jupiter.api.Test;

/** One test a job, as a player would do it in the stand-in server. */
class JobsTest extends ConsoleTest {

    @Test
    void startWritesFilesAndStopFinishesQueuedWrites() {
        assertTrue(new File(dir, "plugins/SMail/config.yml").isFile());
        assertTrue(new File(dir, "plugins/SMail/messages.yml").isFile());
        placeMailbox("Steve", 0);
        has(run("restart"), "SMail disabled.", "SMail enabled — 1 mailbox(es) loaded.");
    }

    @Test
    void craftsTheMailboxItem() {
        has(run("""
                join Steve
                Steve item COPPER_INGOT 5
                Steve item BARREL
                Steve item PAPER 2
                Steve item REDSTONE_TORCH
                Steve craft smail:mailbox
                Steve place 0 64 0 0"""),
                "[Steve] crafted 1 BARREL \"Mailbox\"", "Mailbox placed! Its address is steve.");
    }

    @Test
    void givesAMailboxToTheSenderOrANamedPlayer() {
        has(run("join Steve\nop Steve\nSteve /smail give\nSteve inv"),
                "[Steve] [SMail] Gave a mailbox to Steve.", "0: 1 BARREL \"Mailbox\"");
        has(run("join Alex\nconsole /smail give alex\nAlex inv"),
                "[console] [SMail] Gave a mailbox to Alex.", "0: 1 BARREL \"Mailbox\"");
    }

    @Test
    void listsOwnMailboxesWithStoredStacks() {
        placeMailbox("Steve", 0);
        has(run("""
                console /smail give Steve
                Steve place 1 64 0 0
                Steve item DIRT
                Steve use 0 64 0
                Steve click 10
                Steve click 27 shift
                Steve close
                Steve /smail list"""),
                "[Steve] [SMail] Your mailboxes (2):",
                "[Steve] steve - world 0, 64, 0 - Public - 1 stacks",
                "[Steve] steve_1 - world 1, 64, 0 - Public - 0 stacks");
    }

    @Test
    void reloadRereadsConfigAndMessages() throws Exception {
        placeMailbox("Steve", 0);
        edit("messages.yml", "prefix: \"<dark_gray>[<gold>SMail</gold>]</dark_gray> \"", "prefix: \"NEW \"");
        edit("config.yml", "sounds:\n  enabled: true", "sounds:\n  enabled: false");
        has(run("Steve /smail list"), "[Steve] [SMail] Your mailboxes (1):");
        String out = run("console /smail reload\nSteve /smail list\nSteve use 0 64 0");
        has(out, "[console] NEW Config and messages reloaded.", "[Steve] NEW Your mailboxes (1):");
        lacks(out, "[Steve sound]");
    }

    @Test
    void helpAndTabCompletionShowWhatTheSenderMayUse() {
        run("join Steve\nop Steve\njoin Alex");
        has(run("Alex /smail"), "[Alex] /smail list - your mailboxes");
        has(run("Alex tab /smail "), "[Alex tab] help, list");
        has(run("Steve tab /smail "), "[Steve tab] help, give, list, reload");
        has(run("Steve tab /smail give A"), "[Steve tab] Alex");
    }

    @Test
    void placingTheItemRegistersAMailbox() {
        has(placeMailbox("Steve", 0), "[Steve] [SMail] Mailbox placed! Its address is steve.", "[Steve sound] block.barrel.open");
        Bukkit.getServer().getPluginManager().registerEvents(new Protection(), null);
        String out = placeMailbox("Alex", 1);
        has(out, "(cancelled)");
        lacks(out, "Mailbox placed!");
        has(run("Alex /smail list"), "[Alex] [SMail] You have no mailboxes.");
    }

    /** Another plug-in's listener that cancels every placement after SMail's. */
    public static class Protection implements Listener {
        @EventHandler(priority = EventPriority.HIGH)
        public void onPlace(BlockPlaceEvent event) { event.setCancelled(true); }
    }

    @Test
    void menuDependsOnOwnerMemberVisitorOrPrivate() {
        placeMailbox("Steve", 0);
        run("join Alex\njoin Bob\njoin Admin\nop Admin");
        has(run("Steve use 0 64 0"), "16: 1 BARRIER \"Delete mailbox\"");
        has(run("Alex use 0 64 0"), "4: 1 FILLED_MAP \"Mailbox info\"");
        run("Steve use 0 64 0\nSteve click 12\nSteve click 49\nSteve chat Alex\nSteve use 0 64 0\nSteve click 15\nSteve close");
        String member = run("Alex use 0 64 0");
        has(member, "[Alex] Mailbox steve", "13: 1 CHEST \"Inbox\"");
        lacks(member, "FILLED_MAP", "BARRIER");
        has(run("Bob use 0 64 0"), "[Bob] [SMail] This mailbox is private.", "[Bob sound] entity.villager.no");
        has(run("Admin use 0 64 0"), "[Admin] Mailbox steve", "4: 1 FILLED_MAP \"Mailbox info\"");
    }

    @Test
    void inboxKeepsWhatIsPutInAndTakenOut() {
        placeMailbox("Steve", 0);
        run("Steve item DIAMOND 3\nSteve use 0 64 0\nSteve click 10\nSteve click 27 shift\nSteve close\nrestart");
        has(run("Steve use 0 64 0\nSteve click 10"), "[Steve] Inbox steve (27 slots)\n  0: 3 DIAMOND");
        run("Steve click 0 shift\nSteve close\nrestart");
        has(run("Steve /smail list\nSteve inv"), "steve - world 0, 64, 0 - Public - 0 stacks", "0: 3 DIAMOND");
        // A member opening the inbox while the owner has it open sees and takes what the owner put in.
        run("join Bob\nSteve use 0 64 0\nSteve click 12\nSteve click 49\nSteve chat Bob");
        run("Steve use 0 64 0\nSteve click 10\nSteve click 27 shift\nBob use 0 64 0\nBob click 13\nBob click 0 shift\nBob close\nSteve close");
        has(run("Bob inv\nSteve /smail list"), "[Bob inv] Inventory (36 slots)\n  0: 3 DIAMOND", "Public - 0 stacks");
    }

    @Test
    void renamesByChatOrCancels() {
        placeMailbox("Steve", 0);
        has(run("Steve use 0 64 0\nSteve click 13\nSteve chat Post-Box\nSteve /smail list"),
                "[Steve] [SMail] Type the new address in chat, or cancel.",
                "[Steve] [SMail] Mailbox renamed to Post-Box.", "[Steve] Post-Box - world 0, 64, 0");
        has(run("Steve use 0 64 0\nSteve click 13\nSteve chat cancel\nSteve /smail list"),
                "[Steve] [SMail] Rename cancelled.", "[Steve] Post-Box - world");
    }

    @Test
    void togglesPublicAndPrivate() {
        placeMailbox("Steve", 0);
        has(run("Steve use 0 64 0\nSteve click 15"), "15: 1 IRON_DOOR \"Private\"", "Mailbox steve is now private.");
        has(run("Steve click 15"), "15: 1 OAK_DOOR \"Public\"", "Mailbox steve is now public.");
    }

    @Test
    void addsAndRemovesMembers() {
        placeMailbox("Steve", 0);
        has(run("join Alex\nSteve use 0 64 0\nSteve click 12\nSteve click 49\nSteve chat Alex"),
                "[Steve] [SMail] Type the name of the player to add, or cancel.", "[Steve] [SMail] Alex can now use steve.");
        has(run("Steve use 0 64 0\nSteve click 12"), "0: 1 PLAYER_HEAD \"Alex\"");
        has(run("Steve click 0"), "[Steve] [SMail] Alex is no longer a member of steve.");
        has(run("Steve click 45"), "16: 1 BARRIER");
        has(run("Alex use 0 64 0"), "4: 1 FILLED_MAP");
    }

    @Test
    void visitorSendsItemsOrTakesThemBack() {
        placeMailbox("Steve", 0);
        has(run("join Alex\nAlex item DIAMOND 5\nAlex use 0 64 0\nAlex click 13\nAlex click 36 shift\nAlex click 35"),
                "[Alex] Send to steve (36 slots)", "[Alex] [SMail] Items sent to steve.");
        has(run("Steve use 0 64 0\nSteve click 10"), "[Steve] Inbox steve (27 slots)\n  0: 5 DIAMOND");
        has(run("Alex item DIRT 2\nAlex use 0 64 0\nAlex click 13\nAlex click 36 shift\nAlex click 27\nAlex inv"),
                "[Alex inv] Inventory (36 slots)\n  0: 2 DIRT");
        // Mail sent while the owner has the inbox open goes into the open inbox.
        run("Steve use 0 64 0\nSteve click 10\nAlex item STONE 2\nAlex use 0 64 0\nAlex click 13\nAlex click 37 shift\nAlex click 35");
        has(run("Steve view\nSteve close\nrestart\nSteve /smail list"), "0: 5 DIAMOND\n  1: 2 STONE", "Public - 2 stacks");
    }

    @Test
    void sendsFromOwnMailboxForTheCost() {
        placeMailbox("Steve", 0);
        placeMailbox("Alex", 1);
        String out = run("""
                Alex item DEEPSLATE_DIAMOND_ORE 3
                Alex item DIRT
                Alex use 1 64 0
                Alex click 11
                Alex chat STEVE
                Alex click 37 shift
                Alex click 35
                Alex inv""");
        has(out, "[Alex] [SMail] Type the address to send to, or cancel.", "[Alex] [SMail] Items sent to steve.");
        assertTrue(out.endsWith("[Alex inv] Inventory (36 slots)\n  0: 2 DEEPSLATE_DIAMOND_ORE"), out);
    }

    @Test
    void deliveryNoticeComesAfterTheDelay() {
        placeMailbox("Steve", 0);
        run("join Bob\nSteve use 0 64 0\nSteve click 12\nSteve click 49\nSteve chat Bob");
        String sent = run("join Alex\nAlex item DIRT\nAlex use 0 64 0\nAlex click 13\nAlex click 36 shift\nAlex click 35\nwait 57");
        lacks(sent, "actionbar", "[world]");
        has(run("wait 0"), "[world] sound block.note_block.pling at 0 64 0", "[world] particles happy_villager x15 at 0 64 0",
                "[Steve actionbar] New mail in steve!", "[Steve sound] block.note_block.pling", "[Bob actionbar] New mail in steve!");
    }

    @Test
    void shiftClickDeleteDropsTheItemsAndRemovesBarrelAndRecord() {
        placeMailbox("Steve", 0);
        run("Steve item DIAMOND 3\nSteve use 0 64 0\nSteve click 10\nSteve click 27 shift\nSteve close\nSteve use 0 64 0");
        // What a member has just put into the open inbox drops as well.
        run("join Bob\nSteve click 12\nSteve click 49\nSteve chat Bob\nBob item DIRT 2\nBob use 0 64 0\nBob click 13\nBob click 27 shift\nSteve use 0 64 0");
        lacks(run("Steve click 16\nwait 3"), "deleted");
        has(run("Steve click 16 shift\nwait 3"), "[world] drop 3 DIAMOND at 0 64 0", "[world] drop 2 DIRT at 0 64 0",
                "[Steve] [SMail] Mailbox steve deleted");
        assertEquals("", run("Steve use 0 64 0"));
        has(run("restart"), "SMail enabled — 0 mailbox(es) loaded.");
    }

    @Test
    void onlyOwnerOrAdminBreaksAMailbox() {
        placeMailbox("Steve", 0);
        placeMailbox("Alex", 1);
        run("Steve item DIAMOND 3\nSteve use 0 64 0\nSteve click 10\nSteve click 27 shift\nSteve close\njoin Admin\nop Admin");
        has(run("Alex break 0 64 0"), "[Alex] [SMail] Only the owner can break this mailbox.", "(cancelled)");
        String out = run("Steve break 0 64 0");
        has(out, "[world] drop 3 DIAMOND at 0 64 0", "[world] drop 1 BARREL \"Mailbox\" at 0 64 0",
                "[Steve] [SMail] Mailbox removed; its contents dropped.");
        lacks(out, "drop 1 BARREL at");
        // Breaking drops what the owner has just put into the open inbox.
        has(run("Alex item DIRT 2\nAlex use 1 64 0\nAlex click 10\nAlex click 27 shift\nAdmin break 1 64 0"),
                "[world] drop 2 DIRT at 1 64 0", "[world] drop 1 BARREL \"Mailbox\" at 1 64 0");
        has(run("Steve /smail list\nAlex /smail list"), "[Steve] [SMail] You have no mailboxes.", "[Alex] [SMail] You have no mailboxes.");
    }

    @Test
    void hoppersMoveNothingIntoAMailbox() {
        placeMailbox("Steve", 0);
        run("setblock 0 65 0 CHEST\nsetblock 2 65 0 BARREL\nSteve item STONE 2\nSteve use 0 65 0\nSteve click 27 shift\nSteve close");
        has(run("hopper 0 65 0 0 64 0"), "(cancelled)");
        has(run("hopper 0 65 0 2 65 0"), "moved 1 STONE");
    }

    @Test
    void menuClicksAndDragsAreCancelledAndPromptsEndOnQuit() {
        placeMailbox("Steve", 0);
        has(run("Steve use 0 64 0\nSteve click 0 shift\nSteve drag 0"), "(cancelled)\n(cancelled)");
        lacks(run("Steve inv"), "PANE");
        run("Steve click 13\nSteve quit\njoin Steve");
        has(run("Steve chat hello"), "[Steve] <Steve> hello");
    }
}

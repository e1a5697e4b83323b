/*
 * Drives the plugin through console scripts to check the limits and refusals for addresses,
 * members, sending, configuration and commands, and what a restart keeps. A test that needs
 * another setting edits config.yml or messages.yml and runs restart before acting, so the new
 * value is read. Each run's output is matched with has for lines that must appear and lacks for
 * lines that must not. The second argument of placeMailbox is the block's x, which later use
 * commands target at y 64, z 0.
 */
package com.evvevio.smail;

import static java.util.stream.Collectors.joining;

import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** The rules and error paths that the jobs rest on. */
class RulesTest extends ConsoleTest {

    @Test
    void addressesComeFromNamesAndStayUnique() {
        // Al becomes box_al with a prefix, and Steve-99 becomes steve_99 with the hyphen as an
        // underscore. A second Steve mailbox gets steve_1 because steve is already taken.
        has(placeMailbox("Al", 0), "Its address is box_al.");
        has(placeMailbox("Steve-99", 1), "Its address is steve_99.");
        has(placeMailbox("Steve", 2), "Its address is steve.");
        has(placeMailbox("Steve", 3), "Its address is steve_1.");
    }

    @Test
    void placingPastThePerPlayerLimitIsRefused() throws Exception {
        edit("config.yml", "max-per-player: 5", "max-per-player: 1");
        run("restart");
        placeMailbox("Steve", 0);
        // With max-per-player at 1, the second placement is cancelled with the permission message,
        // and the list still counts one mailbox.
        has(placeMailbox("Steve", 1), "[Steve] [SMail] You don't have permission to do that.\n(cancelled)");
        has(run("Steve /smail list"), "Your mailboxes (1):");
    }

    @Test
    void renameRefusesInvalidAndTakenButAllowsItsOwnInOtherCase() {
        placeMailbox("Alex", 1);
        placeMailbox("Steve", 0);
        // For the owner, slot 13 of the mailbox menu asks for a new address, and whatever follows
        // chat is the answer.
        String rename = "Steve use 0 64 0\nSteve click 13\nSteve chat ";
        has(run(rename + "a"), "[Steve] [SMail] Addresses are 2 to 32 letters");
        // ALEX clashes with Alex's address alex, so taken addresses compare without case.
        has(run(rename + "ALEX"), "[Steve] [SMail] That address is already taken.");
        // STEVE differs from the box's own address only in case, so it is accepted and the list
        // shows the new casing.
        has(run(rename + "STEVE\nSteve /smail list"), "Mailbox renamed to STEVE.", "[Steve] STEVE - world");
    }

    @Test
    void memberAddRefusesTheOwnerAMemberAndPastTheLimit() throws Exception {
        edit("config.yml", "max-members: 20", "max-members: 2");
        run("restart");
        placeMailbox("Steve", 0);
        // Slot 12 opens the member list, and slot 49 asks for a name in chat.
        String add = "Steve use 0 64 0\nSteve click 12\nSteve click 49\nSteve chat ";
        // The owner's name is refused even in lower case.
        has(run(add + "steve"), "[Steve] [SMail] The owner is always a member.");
        has(run("join Alex\n" + add + "Alex"), "Alex can now use steve.");
        has(run(add + "ALEX"), "[Steve] [SMail] ALEX is already a member.");
        has(run(add + "Bob"), "Bob can now use steve.");
        // Bob was still accepted after Alex with a limit of 2, so the owner does not count toward
        // it; Carl would be a third and is refused.
        has(run(add + "Carl"), "[Steve] [SMail] This mailbox has as many members as it may have.");
    }

    @Test
    void sendingRefusesAnEmptyWindowAndAFullMailboxWithoutCharging() throws Exception {
        edit("config.yml", "default-size: 27", "default-size: 9");
        run("restart");
        placeMailbox("Steve", 0);
        placeMailbox("Alex", 1);
        // Slot 11 asks for a destination address, and chat steve opens the send window for that
        // box.
        String window = "Alex use 1 64 0\nAlex click 11\nAlex chat steve\n";
        // Slot 35 sends, and with nothing in the window the send is refused.
        has(run(window + "Alex click 35"), "[Alex] [SMail] Put the items to send in the window first.");
        // The 640 dirt makes ten stacks of 64 behind the ore, and shift-clicking raw slots 37 to
        // 46 moves those ten stacks into the window.
        String tenStacks = IntStream.range(37, 47).mapToObj(i -> "Alex click " + i + " shift\n").collect(joining());
        String out = run("Alex item DEEPSLATE_DIAMOND_ORE\nAlex item DIRT 640\n" + window + tenStacks + "Alex click 35\nAlex inv");
        // Ten stacks cannot fit the 9-slot inbox set above, so the send is refused. The ore still
        // in slot 0 shows nothing was charged.
        has(out, "[Alex] [SMail] That mailbox is full.", "0: 1 DEEPSLATE_DIAMOND_ORE\n  1: 64 DIRT");
        has(run("Steve /smail list"), "0 stacks");
    }

    @Test
    void onlyOwnMailboxSendsAreChargedUnlessVisitorsAreToo() throws Exception {
        placeMailbox("Steve", 0);
        placeMailbox("Alex", 1);
        // Sending from Alex's own mailbox with no ore in the inventory is refused with the cost
        // message, and the dirt stays in slot 0.
        has(run("Alex item DIRT\nAlex use 1 64 0\nAlex click 11\nAlex chat steve\nAlex click 36 shift\nAlex click 35\nAlex inv"),
                "[Alex] [SMail] Sending costs 1 deepslate diamond ore.", "0: 1 DIRT");
        // For a visitor, slot 13 of someone else's mailbox opens a send window to that box.
        String visit = "Alex use 0 64 0\nAlex click 13\nAlex click 36 shift\nAlex click 35";
        has(run(visit), "[Alex] [SMail] Items sent to steve.");
        edit("config.yml", "charge-visitors: false", "charge-visitors: true");
        // Once charge-visitors is true, the same visit is refused for the missing ore. A new dirt
        // replaces the one just sent.
        has(run("restart\nAlex item DIRT\n" + visit), "[Alex] [SMail] Sending costs 1 deepslate diamond ore.");
    }

    @Test
    void outgoingAddressMustBeValidKnownAndOpen() {
        placeMailbox("Steve", 0);
        placeMailbox("Alex", 1);
        // Slot 15 makes Steve's box private, as the Private in the restart test's list shows.
        run("Steve use 0 64 0\nSteve click 15\nSteve close");
        String ask = "Alex use 1 64 0\nAlex click 11\nAlex chat ";
        has(run(ask + "!"), "[Alex] [SMail] Addresses are 2 to 32 letters");
        has(run(ask + "nowhere"), "[Alex] [SMail] No mailbox has that address.");
        String out = run(ask + "steve");
        has(out, "[Alex] [SMail] This mailbox is private.");
        // A private box is refused, and no send window to it opens.
        lacks(out, "Send to steve");
    }

    @Test
    void badConfigValuesFallBackWithWarnings() throws Exception {
        // The value 30 is not used: the inbox below still opens with 27 slots.
        edit("config.yml", "default-size: 27", "default-size: 30");
        edit("config.yml", "delivery-delay: 60", "delivery-delay: -5");
        edit("config.yml", "cost-item: deepslate_diamond_ore", "cost-item: moon_rock");
        edit("config.yml", "mailbox-open: block.barrel.open", "mailbox-open: no.such.sound");
        edit("config.yml", "mailbox-close: block.barrel.close", "mailbox-close: block barrel close");
        edit("config.yml", "button-click: ui.button.click", "button-click: minecraft:block.barrel.close");
        has(run("restart"), "[WARNING] [SMail] Invalid delivery.cost-item: 'moon_rock', defaulting to deepslate_diamond_ore.",
                "[WARNING] [SMail] Unknown sound 'no.such.sound'. Use Minecraft format, e.g. block.barrel.open",
                "[WARNING] [SMail] Unknown sound 'block barrel close'.");
        has(placeMailbox("Steve", 0), "[Steve sound] block.barrel.open");
        has(run("Steve use 0 64 0\nSteve click 10"), "[Steve] Inbox steve (27 slots)", "[Steve sound] block.barrel.close");
        placeMailbox("Alex", 1);
        // moon_rock fell back, so the cost is still the ore.
        has(run("Alex item DIRT\nAlex use 1 64 0\nAlex click 11\nAlex chat steve\nAlex click 36 shift\nAlex click 35"),
                "Sending costs 1 deepslate diamond ore.");
        has(run("Alex use 0 64 0\nAlex click 13\nAlex click 36 shift\nAlex click 35"), "[Steve actionbar] New mail in steve!");
    }

    @Test
    void outdatedMessagesFileIsRegenerated() throws Exception {
        edit("messages.yml", "messages-version: 7", "messages-version: 6");
        // After restart, replies again carry the [SMail] prefix instead of OLD, so the regenerated
        // file replaced the edited one.
        edit("messages.yml", "prefix: \"<dark_gray>[<gold>SMail</gold>]</dark_gray> \"", "prefix: \"OLD \"");
        has(run("restart\njoin Steve\nSteve /smail list"),
                "messages.yml is outdated (v6 → v7), regenerating.", "[Steve] [SMail] You have no mailboxes.");
    }

    @Test
    void noRecipeOnceDisabled() throws Exception {
        edit("config.yml", "recipe:\n  enabled: true", "recipe:\n  enabled: false");
        has(run("restart\njoin Steve\nSteve craft smail:mailbox"), "no recipe smail:mailbox");
    }

    @Test
    void commandRefusesMissingPermissionTargetsAndSubcommands() {
        run("join Alex");
        has(run("Alex /smail give"), "[Alex] [SMail] You don't have permission to do that.");
        has(run("console /smail give Nobody"), "[console] [SMail] No player named Nobody is online.");
        has(run("console /smail give"), "[console] [SMail] From the console, name a player");
        has(run("console /smail list"), "[console] [SMail] Only a player can do that.");
        has(run("Alex /smail fly"), "[Alex] [SMail] Unknown subcommand.");
        // None of the refused gives left a barrel in Alex's 36-slot inventory.
        String inv = run("Alex inv");
        has(inv, "[Alex inv] Inventory (36 slots)");
        lacks(inv, "BARREL");
    }

    @Test
    void restartKeepsAddressMembersInOrderAndVisibility() {
        placeMailbox("Steve", 0);
        String add = "Steve use 0 64 0\nSteve click 12\nSteve click 49\nSteve chat ";
        run("join Bob\njoin Alex\n" + add + "Bob\n" + add + "Alex");
        // Adds Bob before Alex, renames the box to Post and makes it private, all before the
        // restart.
        run("Steve use 0 64 0\nSteve click 13\nSteve chat Post\nSteve use 0 64 0\nSteve click 15\nSteve close\nrestart");
        has(run("Steve /smail list"), "[Steve] Post - world 0, 64, 0 - Private");
        has(run("Steve use 0 64 0\nSteve click 12"), "0: 1 PLAYER_HEAD \"Bob\"\n  1: 1 PLAYER_HEAD \"Alex\"");
        // Alex, now a member, sees the box under its new address, with the inbox in slot 13.
        has(run("Alex use 0 64 0"), "[Alex] Mailbox Post", "13: 1 CHEST \"Inbox\"");
    }
}

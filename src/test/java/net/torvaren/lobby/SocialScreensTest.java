/*
 * Drives the friends, party and clan menus from the console: it opens the profile from hotbar slot
 * 4, clicks slot numbers and checks the item lines and menu titles that appear in the server
 * output. Each test first seeds servers.yml and social.yml, then starts the server and joins the
 * named players, so the menus are built from the seeded friends, requests, party and clan. A
 * click's result is checked through the menu title it reopens, often with a changed count. The
 * last test checks what a party moderator may not change and what a friend's jump setting blocks.
 */
package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** The friends, party and clan screens. */
class SocialScreensTest extends ServerTestBase {

    /**
     * Both files are written before start() so they are in place when the server comes up.
     */
    private void startSocial(String... players) throws Exception {
        seed("plugins/TorvarenCore/servers.yml", """
                servers:
                  bw-2: {group: bedwars, display-name: "<red>BedWars 2"}
                  build-1: {group: build, display-name: "<green>Build"}
                """);
        // Alex's friends are Steve, Mia, Lena and F01 to F27, 30 in all. Only the first three have
        // a server entry, which gives the expected Friends (3/30). Mia's jump setting is off, and
        // that is used in locksAndRefusals.
        seed("plugins/TorvarenCore/social.yml", """
                players:
                  Steve: {server: bw-2}
                  Mia: {server: bw-2, settings: {jump: "off"}}
                  Lena: {server: build-1}
                friends:
                  Alex: [Steve, Mia, Lena, %s]
                requests:
                  - {from: Tom, to: Alex, at: 2h}
                  - {from: Kira, to: Alex, at: 1d}
                  - {from: Alex, to: Nora, at: 30m, expires-in: 7d}
                parties:
                  - {leader: Alex, members: {Steve: moderator, Mia: member}, invites: [Jonas]}
                clans:
                  - {name: Skyforge, tag: SKY, access: invite, members: {Alex: leader, Steve: co-leader, Jonas: member},
                     invites: [Nora]}
                """.formatted(IntStream.rangeClosed(1, 27).mapToObj(i -> String.format("F%02d", i))
                .collect(Collectors.joining(", "))));
        // Only the listed players join; seeded players without a join count as online only through
        // their server entry.
        start();
        for (String player : players) join(player);
    }

    @Test
    void friendsScreens() throws Exception {
        startSocial("Alex");
        // Card 29 on the profile opens the friends list.
        profile("Alex", 29, "Friends (3/30)");
        // Each page fills four rows of seven (slots 10-16, 19-25, 28-34, 37-43), which is 28
        // heads. Page 1 holds Lena, Mia and Steve first, then F01 to F25, so F25 lands in slot 43.
        // The 30 friends make two pages. The book count of 2 covers only the two incoming
        // requests, not the one Alex sent.
        expect("Alex look", "slot 4: TOTEM_OF_UNDYING \"Friends\" | Online: 3, friends: 30/100 | Page 1/2",
                "slot 10: PLAYER_HEAD \"Lena\" | Playing on Build |  | Click for options",
                "slot 12: PLAYER_HEAD \"Steve\" | Playing on BedWars 2 | Clan: [SKY] Skyforge", "slot 43: PLAYER_HEAD \"F25\"",
                "slot 47: WRITABLE_BOOK x2 \"Friend requests (2)\"", "slot 50: ARROW \"Next page\"");
        expect("Alex click 50", "[Alex] menu: Friends");
        // Page 2 holds the remaining F26 and F27, in slots 10 and 11.
        expect("Alex look", "Page 2/2", "slot 11: PLAYER_HEAD \"F27\"", "slot 48: ARROW \"Previous page\"");
        expect("Alex click 48", "[Alex] menu: Friends");
        expect("Alex click 10", "[Alex] menu: Lena");
        expect("Alex look", "slot 11: ENDER_PEARL \"Jump to friend\" | Go to Build.", "slot 13: CAKE \"Invite to party\"",
                "slot 15: RED_DYE \"Remove friend\"");
        // Jumping hands Alex to the proxy for Lena's server, build-1.
        expect("Alex click 11", "proxy: Alex -> build-1");
        profile("Alex", 29, "Friends (3/30)");
        expect("Alex click 10", "[Alex] menu: Lena");
        // Inviting Lena is expected to play a sound and return to the list; the invite shows up
        // later in the party screen.
        expect("Alex click 13", "[Alex] sound: minecraft:block.note_block.pling", "[Alex] menu: Friends (3/30)");
        expect("Alex click 12", "[Alex] menu: Steve");
        // Slot 15 on the confirmation screen goes back to Steve's menu, and slot 11 confirms.
        // Removing Steve drops the total to 29 and the online count to 2.
        expect("Alex click 15", "[Alex] menu: Remove Steve?");
        expect("Alex click 15", "[Alex] menu: Steve");
        expect("Alex click 15", "[Alex] menu: Remove Steve?");
        expect("Alex click 11", "[Alex] menu: Friends (2/29)");
        expect("Alex click 47", "[Alex] menu: Requests (2)");
        // Nora's request was sent 30 minutes ago with 7 days to run, which is expected to show as
        // 6d left.
        expect("Alex look", "slot 10: PLAYER_HEAD \"Tom\" | Sent 2h ago", "slot 11: PLAYER_HEAD \"Kira\" | Sent 1d ago",
                "slot 37: PAPER \"Sent to Nora\" | Expires in 6d |  | Click to cancel");
        // A left click accepts Tom, so the total later reads 2/30: 29 + 1, with Tom not online. A
        // right click on Kira, who has moved up to slot 10, declines her request.
        expect("Alex click 10", "[Alex] menu: Requests (1)");
        expect("Alex click 10 right", "[Alex] menu: Requests (0)");
        // Cancelling the request sent to Nora leaves the count at 0, because the count covers only
        // incoming requests.
        expect("Alex click 37", "[Alex] menu: Requests (0)");
        expect("Alex look", "slot 22: BOOK \"No open requests\"");
        expect("Alex click 45", "[Alex] menu: Friends (2/30)");
        expect("Alex click 51", "[Alex] menu: Settings");
        expect("Alex click 11", "[Alex] menu: Settings");
        // One click on the notification setting moves it from On to Off.
        expect("Alex look", "slot 11: GRAY_DYE \"Notifications\" | On | Off (selected) |  | Click for: On");
        expect("Alex click 18", "[Alex] menu: Friends (2/30)");
        // Card 30 is the party card. The party counts Alex, Steve and Mia, and Lena's invite from
        // the friends screen now appears.
        profile("Alex", 30, "Party (3/8)");
        expect("Alex look", "PAPER \"Invited: Lena\"");
    }

    @Test
    void partyScreens() throws Exception {
        // Alex and Steve join, so Steve plays on lobby-1 while Mia stays on bw-2.
        startSocial("Alex", "Steve");
        profile("Alex", 30, "Party (3/8)");
        expect("Alex look", "slot 4: CAKE \"Your party (3/8)\" | Leader: Alex | Your role: Leader",
                "slot 11: PLAYER_HEAD \"Steve (moderator)\" (head of Steve) | Role: Moderator | Playing on lobby-1",
                "slot 12: PLAYER_HEAD \"Mia\" | Role: Member | Playing on BedWars 2 |  | Click for options",
                "slot 13: PAPER \"Invited: Jonas\" | Has not answered yet. |  | Click to take the invite back");
        // Warp pulls only members on another server. Mia moves from bw-2, and Steve, already on
        // lobby-1, gets no proxy line.
        List<String> warp = expect("Alex click 48", "proxy: Mia -> lobby-1", "[Alex] menu: Party");
        assertFalse(warp.stream().anyMatch(line -> line.contains("proxy: Steve")), "Steve is here already");
        expect("Alex click 12", "[Alex] menu: Mia");
        // Slot 11 in Mia's menu promotes her; the next look shows her as moderator.
        expect("Alex click 11", "[Alex] menu: Party");
        // Clicking Jonas's invite in slot 13 takes it back, so Jonas disappears from the screen.
        expect("Alex click 13", "[Alex] menu: Party");
        List<String> party = expect("Alex look", "slot 12: PLAYER_HEAD \"Mia (moderator)\"");
        assertFalse(party.stream().anyMatch(line -> line.contains("Jonas")));
        expect("Alex click 49", "[Alex] menu: Party settings");
        expect("Alex click 10", "[Alex] menu: Party settings");
        expect("Alex look", "slot 10: EMERALD \"Who may invite\" | Moderators | Everyone (selected) |  | Click for: Moderators");
        expect("Alex click 18", "[Alex] menu: Party");
        expect("Alex click 47", "[Alex] menu: Invite friends");
        // Only online friends who are not yet in the party are offered, which leaves Lena.
        expect("Alex look", "slot 10: PLAYER_HEAD \"Lena\" | Playing on Build |  | Click to invite");
        expect("Alex click 10", "[Alex] menu: Invite friends");
        expect("Alex look", "slot 22: PAPER \"No online friends to invite\"");
        expect("Alex click 45", "[Alex] menu: Party");
        // Lena's invite takes slot 13, which Jonas's revoked invite had held.
        expect("Alex look", "slot 13: PAPER \"Invited: Lena\"");
        profile("Steve", 30, "Party (3/8)");
        // Steve leaves through slot 50; his own view then shows no party members.
        expect("Steve click 50", "[Steve] menu: Party (0/8)");
        expect("Alex click 51", "[Alex] menu: Disband the party?");
        // Cancelling keeps the party, now Alex and Mia after Steve left, so 2/8.
        expect("Alex click 15", "[Alex] menu: Party (2/8)");
        expect("Alex click 51", "[Alex] menu: Disband the party?");
        expect("Alex click 11", "[Alex] menu: Party (0/8)");
        expect("Alex look", "slot 4: CAKE \"No party\"");
    }

    @Test
    void clanScreens() throws Exception {
        startSocial("Alex", "Steve");
        // Card 31 opens the clan. Jonas shows as Offline because he never joins.
        profile("Alex", 31, "Clan Skyforge");
        expect("Alex look", "slot 4: WHITE_BANNER \"[SKY] Skyforge\" | Your role: Leader | Members: 3/20 | Access: Invite only",
                "slot 10: PLAYER_HEAD \"Alex (you)\"", "slot 11: PLAYER_HEAD \"Steve (co-leader)\"",
                "slot 12: PLAYER_HEAD \"Jonas\" | Role: Member | Offline |  | Click for options",
                "slot 13: PAPER \"Invited: Nora\"", "slot 51: TNT \"Disband clan\"");
        expect("Alex click 12", "[Alex] menu: Jonas");
        expect("Alex look", "slot 10: GOLDEN_HELMET \"Promote\"", "slot 12: GOLDEN_APPLE \"Make leader\"",
                "slot 14: TOTEM_OF_UNDYING \"Add friend\"", "slot 16: IRON_DOOR \"Kick\" | Remove Jonas from the clan.");
        // Promoting Jonas makes him a moderator, and slot 13 then takes back Nora's invite.
        expect("Alex click 10", "[Alex] menu: Clan Skyforge");
        expect("Alex click 13", "[Alex] menu: Clan Skyforge");
        List<String> clan = expect("Alex look", "slot 12: PLAYER_HEAD \"Jonas (moderator)\" | Role: Moderator");
        assertFalse(clan.stream().anyMatch(line -> line.contains("Nora")));
        expect("Alex click 47", "[Alex] menu: Clan settings");
        expect("Alex click 13", "[Alex] menu: Clan settings");
        // Access cycles Open, Invite only, Closed: one click from Invite only selects Closed.
        expect("Alex look", "slot 13: IRON_DOOR \"Who may join\" | Open | Invite only | Closed (selected) |  | Click for: Open");
        expect("Alex click 18", "[Alex] menu: Clan Skyforge");
        expect("Alex look", "Access: Closed");
        profile("Steve", 31, "Clan Skyforge");
        // Steve leaves the clan through slot 50 and sees the empty clan screen.
        expect("Steve click 50", "[Steve] menu: Clan");
        expect("Steve look", "slot 4: WHITE_BANNER \"No clan\"");
        expect("Alex click 51", "[Alex] menu: Disband the clan?");
        // As with the party, slot 15 cancels disbanding and slot 11 confirms it.
        expect("Alex click 15", "[Alex] menu: Clan Skyforge");
        expect("Alex click 51", "[Alex] menu: Disband the clan?");
        expect("Alex click 11", "[Alex] menu: Clan");
        expect("Alex look", "slot 4: WHITE_BANNER \"No clan\"");
    }

    /** What a moderator may not do stays locked; refused actions and jump bans show. */
    @Test
    void locksAndRefusals() throws Exception {
        startSocial("Alex", "Steve");
        profile("Steve", 30, "Party (3/8)");
        // A moderator gets Leave but no Disband or Warp entries.
        List<String> party = expect("Steve look", "slot 4: CAKE \"Your party (3/8)\" | Leader: Alex | Your role: Moderator",
                "slot 50: OAK_DOOR \"Leave party\"");
        assertFalse(party.stream().anyMatch(line -> line.contains("Disband") || line.contains("Warp")));
        expect("Steve click 49", "[Steve] menu: Party settings");
        expect("Steve look", "slot 10: EMERALD \"Who may invite\" | Moderators (selected) | Everyone |  | Only the leader can change this.");
        // The locked setting cancels the click, and no pling sound is expected for it.
        List<String> locked = expect("Steve click 10", "[Steve] click cancelled");
        server.tick(5);
        assertFalse(locked.stream().anyMatch(line -> line.contains("pling")));
        profile("Alex", 29, "Friends (3/30)");
        // Slot 11 of Alex's friends list holds Mia, the second online friend by the ordering seen
        // above.
        expect("Alex click 11", "[Alex] menu: Mia");
        expect("Alex look", "slot 11: GRAY_DYE \"This friend doesn't allow jumping\"");
        // The invite from Mia's menu is expected to be refused with a chat line.
        expect("Alex click 13", "[Alex] chat: That is not possible right now.");
    }

    /** Opens the profile (hotbar slot 4, past HotbarListener's 200 ms debounce) and clicks one of its cards. */
    private void profile(String name, int slot, String menu) throws InterruptedException {
        // Real time, not server ticks, has to pass, and 250 ms clears the debounce with 50 ms to
        // spare.
        Thread.sleep(250);
        run(name + " hold 4");
        expect(name + " use", "[" + name + "] menu: Profile");
        expect(name + " click " + slot, "[" + name + "] menu: " + menu);
    }
}

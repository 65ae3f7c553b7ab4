/*
 * Grants and revokes group events by admin command and checks that each one becomes an
 * event:<n>/<name> stage. A server-wide grant reaches every player, including later joiners, while
 * a named grant reaches only that player.
 */
package tech.daldaro.ages;

import static host.TestServer.saw;
import static org.junit.jupiter.api.Assertions.*;

import host.TestServer;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Group events, server-wide or for named players, become stages. */
class GroupEventsTest {
    @Test
    void eventsAreGrantedAndRevokedAsStages() throws Exception {
        try (TestServer s = new TestServer("")) {
            s.run("join Alex op", "join Bob");
            List<String> out = s.run("ages event grant 1 feast");
            assertTrue(saw(out, "[chat Bob] Feast is recognized.") && saw(out, "[kubejs:sync_stages Bob] age:1, event:1/feast"));
            assertTrue(saw(s.run("ages event grant 1 feast"), "Nothing changed: event:1/feast was already granted server-wide."));
            out = s.run("ages event grant 2 great_hunt Alex", "ages stages show Alex", "ages stages show Bob");
            assertTrue(saw(out, "Alex stages (3): age:1, event:1/feast, event:2/great_hunt") && saw(out, "Bob stages (2): age:1, event:1/feast"));
            // Cara joins after the grant and still receives the server-wide stage.
            out = s.run("ages event revoke 2 great_hunt Alex", "ages stages show Alex", "join Cara", "ages stages show Cara", "ages event list");
            assertTrue(saw(out, "Alex stages (2): age:1, event:1/feast") && saw(out, "Cara stages (2): age:1, event:1/feast"));
            assertTrue(saw(out, "Server-wide events (1): event:1/feast"));
            // The event number argument is bounded, so 5 is refused before any grant takes place.
            assertTrue(saw(s.run("ages event grant 5 feast"), "Integer must not be more than 4, found 5"));
            assertTrue(ServerPlayTest.herald(s).contains("\"type\":\"event_granted\",\"text\":\"Great Hunt is recognized. (Alex)\""));
        }
    }
}

/*
 * Checks how safeUrl normalises accepted links, where its length limit falls, and which links it
 * refuses.
 */
package co.teldeza.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public final class CardProtocolTest {
  @Test public void safeUrlKeepsOnlyPublicTeldezaCardLinks(){
    assertEquals("https://teldeza.co/card/Ab-9_z",CardProtocol.safeUrl("  HTTPS://TelDeza.Co/card/Ab-9_z\n"));
    assertEquals("https://studio.teldeza.co/pocket/x",CardProtocol.safeUrl("https://Studio.teldeza.co/pocket/x"));
    // The 24-character prefix plus 488 ID characters makes exactly 512, the longest link accepted;
    // one more character is refused.
    String longest="https://teldeza.co/card/"+"a".repeat(488);assertEquals(longest,CardProtocol.safeUrl(longest));assertNull(CardProtocol.safeUrl(longest+"a"));
    // Each refused case breaks one part of the pattern: the scheme, the host suffix, userinfo,
    // port, query, fragment, the path's case or word, an extra segment, an empty ID, or
    // percent-encoding.
    for(String refused:new String[]{null,"","http://teldeza.co/card/a","https://teldeza.co.example.com/card/a","https://evilteldeza.co/card/a","https://user@teldeza.co/card/a","https://teldeza.co:443/card/a","https://teldeza.co/card/a?x=1","https://teldeza.co/card/a#top","https://teldeza.co/Card/a","https://teldeza.co/profile/a","https://teldeza.co/card/a/b","https://teldeza.co/card/","https://teldeza.co/card/a%20b"})assertNull(refused,CardProtocol.safeUrl(refused));}
}

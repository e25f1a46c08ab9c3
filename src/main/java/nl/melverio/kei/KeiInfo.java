/*
 * FAQ screen: an Info page built on the "/faq" path.
 */
package nl.melverio.kei;

import nl.melverio.shared.lib.info.Info;

public class KeiInfo extends Info{

    public KeiInfo() {
        super("/faq", false);
    }
}

/* Stand-in for the Nexage MRAID renderer's view listener (see MRAIDView). */
package org.nexage.sourcekit.mraid;

public interface MRAIDViewListener {
    void mraidViewLoaded(MRAIDView view);

    void mraidViewClicked(MRAIDView view);
}

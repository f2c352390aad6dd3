package app.recyclerview.fastscroll.providers;

/**
 * Gives the fast scroller its switches and the bubble text of each position, and holds the grid
 * provider the scroll metrics are measured from.
 */
public abstract class SectionTextProvider {
    private SectionedGridProvider gridProvider;

    public abstract boolean isEnabled();

    public abstract String getSectionText(int position);

    public abstract boolean isStickyEnabled();

    public void setGridProvider(SectionedGridProvider gridProvider) {
        this.gridProvider = gridProvider;
    }

    public SectionedGridProvider getGridProvider() {
        return gridProvider;
    }
}

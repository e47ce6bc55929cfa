/*
 * Holds the built-in question packs, each a guid and a display name, in order from beginner
 * through elementary and intermediate to advanced. getPacks returns the live list, and calling
 * addDefaultPacks again appends a second copy of all nine.
 */
package app.grammar.util;

import java.util.ArrayList;

import leg.bc.models.Pack;

public class PackCatalog {

	public ArrayList<Pack> packs;

	public PackCatalog() {
		packs = new ArrayList<Pack>();
		addDefaultPacks();
	}

	public ArrayList<Pack> getPacks() {
		return packs;
	}

	public final void addDefaultPacks() {
		packs.add(new Pack("BCQP0001", "Beginner Pack 1"));
		packs.add(new Pack("BCQP0002", "Beginner Pack 2"));
		packs.add(new Pack("ECQP0001", "Elementary Pack 1"));
		packs.add(new Pack("ECQP0002", "Elementary Pack 2"));
		packs.add(new Pack("ECQP0003", "Elementary Pack 3"));
		packs.add(new Pack("ICQP0001", "Intermediate Pack 1"));
		packs.add(new Pack("ICQP0002", "Intermediate Pack 2"));
		packs.add(new Pack("ACQP0001", "Advanced Pack 1"));
		packs.add(new Pack("ACQP0002", "Advanced Pack 2"));
	}

}

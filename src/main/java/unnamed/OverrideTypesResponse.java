package unnamed;

import java.util.ArrayList;

/** The override types a seller price can be given as. */
public class OverrideTypesResponse {

	private ArrayList<OverrideType> types;

	public ArrayList<OverrideType> getTypes() {
		return types;
	}
}

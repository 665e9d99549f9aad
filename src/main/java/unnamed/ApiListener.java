package unnamed;

import java.util.ArrayList;

/**
 * Told of an ApiTask's outcome on the UI thread. A reply that is one object comes as response, a
 * reply that is a list comes as lst; the other is null.
 */
public interface ApiListener {

	void onResponse(String apiName, Object response, ArrayList<?> lst);

	void onFailure(String apiName, Exception error);
}

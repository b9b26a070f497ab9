package app.activation.sender;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys of the records that the collection service accepted; none by default.
 */
public class SendResult {

    private final List<Integer> sentKeys;

    public SendResult() {
        this(new ArrayList<Integer>());
    }

    /**
     * The list is stored as given, not copied, so the caller and getSentKeys share it.
     */
    public SendResult(List<Integer> sentKeys) {
        this.sentKeys = sentKeys;
    }

    public List<Integer> getSentKeys() {
        return sentKeys;
    }
}

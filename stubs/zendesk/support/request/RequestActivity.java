// Stand-in for the support SDK's RequestActivity: the builder makes an Intent for this plain screen, which shows the
// request id, subject, tags and custom fields it was given in a TextView (there is no support desk to talk to).
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.support.CustomField;

public class RequestActivity extends Activity {

    static final String EXTRA_REQUEST_ID = "zendesk.support.request.REQUEST_ID";
    static final String EXTRA_SUBJECT = "zendesk.support.request.SUBJECT";
    static final String EXTRA_TAGS = "zendesk.support.request.TAGS";
    static final String EXTRA_FIELD_IDS = "zendesk.support.request.FIELD_IDS";
    static final String EXTRA_FIELD_VALUES = "zendesk.support.request.FIELD_VALUES";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String requestId;
        private String subject;
        private List<String> tags = new ArrayList<>();
        private List<CustomField> fields = new ArrayList<>();

        Builder() {
        }

        public Builder withRequestSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder withTags(String... tags) {
            this.tags = new ArrayList<>();
            if (tags != null) {
                for (String tag : tags) {
                    if (tag != null) {
                        this.tags.add(tag);
                    }
                }
            }
            return this;
        }

        public Builder withCustomFields(List<CustomField> fields) {
            this.fields = new ArrayList<>(fields);
            return this;
        }

        public Builder withRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Intent intent(Context context) {
            long[] ids = new long[fields.size()];
            String[] values = new String[fields.size()];
            for (int i = 0; i < fields.size(); i++) {
                Long id = fields.get(i).getId();
                ids[i] = id != null ? id : 0L;
                values[i] = fields.get(i).getValue();
            }
            return new Intent(context, RequestActivity.class)
                    .putExtra(EXTRA_REQUEST_ID, requestId)
                    .putExtra(EXTRA_SUBJECT, subject)
                    .putExtra(EXTRA_TAGS, tags.toArray(new String[0]))
                    .putExtra(EXTRA_FIELD_IDS, ids)
                    .putExtra(EXTRA_FIELD_VALUES, values);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        StringBuilder text = new StringBuilder();
        text.append("Request: ").append(intent.getStringExtra(EXTRA_REQUEST_ID)).append('\n');
        text.append("Subject: ").append(intent.getStringExtra(EXTRA_SUBJECT)).append('\n');
        String[] tags = intent.getStringArrayExtra(EXTRA_TAGS);
        text.append("Tags: ").append(tags != null ? Arrays.toString(tags) : "[]").append('\n');
        long[] ids = intent.getLongArrayExtra(EXTRA_FIELD_IDS);
        String[] values = intent.getStringArrayExtra(EXTRA_FIELD_VALUES);
        if (ids != null && values != null) {
            for (int i = 0; i < ids.length; i++) {
                text.append(ids[i]).append(": ").append(values[i]).append('\n');
            }
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView view = new TextView(this);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text.toString());
        ScrollView scroll = new ScrollView(this);
        scroll.addView(view);
        setContentView(scroll);
        setTitle(intent.getStringExtra(EXTRA_SUBJECT));
    }
}

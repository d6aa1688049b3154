/*
 * Shows devotional posts as cards with a title, content text, a date and a Glide-loaded image.
 * Each card offers three actions: read more, tapping the card, and share. Read more and the card
 * both open DynamicContentActivity keyed by the post id. The card also passes title, content,
 * brief, date and the bound position, while read more passes only id and cta. Share hands title
 * and content to the system share chooser. Because the adapter uses the raw type, the bind step
 * casts the holder it receives.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.fenlato.Activity.DynamicContentActivity;
import com.fenlato.R;

import app.model.DevotionalItem;

import java.util.Collections;
import java.util.List;
import java.util.Random;

public class DynamicContentAdapter extends RecyclerView.Adapter {
    List<DevotionalItem> items = Collections.emptyList();
    Context context;

    public DynamicContentAdapter(Context c, List<DevotionalItem> items) {
        this.context = c;
        this.items = items;

    }


    private class DynamicContentViewHolder extends RecyclerView.ViewHolder {
        MaterialButton readMoreButton, shareButton;
        ImageView thumbnail;
        TextView titleView, briefView, dateView;
        CardView cardView;
        /**
         * Font assets are read through the outer adapter's context, so the constructor must
         * receive a non-null context before any holder is created. The typefaces are loaded again
         * for every new holder rather than cached.
         */
        public DynamicContentViewHolder(@NonNull View itemView) {
            super(itemView);
            Typeface qs = Typeface.createFromAsset(context.getAssets(),"fonts/Muli_Light.ttf");
            Typeface oss = Typeface.createFromAsset(context.getAssets(),
                    "fonts/OpenSans_Regular.ttf");
            Typeface briefFont = Typeface.createFromAsset(context.getAssets(),
                    "fonts/PublicSans_Regular.ttf");
            Typeface titleFont = Typeface.createFromAsset(context.getAssets(),
                    "fonts/PublicSans_Medium.ttf");
            thumbnail = itemView.findViewById(R.id.dyna_thumbnail);
            titleView = itemView.findViewById(R.id.dyna_title);
            titleView.setTypeface(titleFont);
            briefView = itemView.findViewById(R.id.dyna_brief);
            briefView.setTypeface(briefFont);
            dateView = itemView.findViewById(R.id.dyna_date);
            readMoreButton = itemView.findViewById(R.id.dyna_readmore);

            shareButton = itemView.findViewById(R.id.dyna_share);
            cardView = itemView.findViewById(R.id.dyna_cv);
            // As with the archive cards, the colour is fixed when the holder is created. It stays
            // with the recycled holder, not with a particular post.
            Random rand = new Random();
            int[] cardBgIds = new int[]{R.drawable.french_soft_blue, R.drawable.french_soft_red};
            cardView.setBackgroundResource(cardBgIds[rand.nextInt(cardBgIds.length)]);
        }

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        DynamicContentViewHolder vHolder = (DynamicContentViewHolder) holder;
        final DevotionalItem item = items.get(position);
        vHolder.titleView.setText(item.title);

        // The brief text view shows the content field. item.brief is only forwarded to the next
        // screen when the card is tapped.
        vHolder.briefView.setText(item.content);
        Glide.with(context).load(item.imageUrl).
                placeholder(R.drawable.dyna_content_place_holder).into(vHolder.thumbnail);
        vHolder.dateView.setText(item.date);

        vHolder.readMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DynamicContentActivity.class);
                // Read more carries only the post id and cta. The whole-card tap below sends the
                // full set of fields.
                intent.putExtra("postid", item.id);
                intent.putExtra("cta",item.cta);
                Log.e("dyna>>", item.id);
                context.startActivity(intent);
            }
        });
        vHolder.itemView.setClickable(true);
        vHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("dynamiccontent", "click action");
                Intent intent = new Intent(context, DynamicContentActivity.class);
                // For the row at position 3 this extra is "selected 3". The position is the one
                // captured when the row was bound.
                String exVar = "selected " + position;
                String brief = item.brief;
                intent.putExtra("postid", item.id);
                Log.e("dyna>>", item.id);
                intent.putExtra("extravagant", exVar);
                intent.putExtra("brief", brief);
                intent.putExtra("title", item.title);
                intent.putExtra("content", item.content);
                intent.putExtra("date", item.date);
                intent.putExtra("cta",item.cta);
                context.startActivity(intent);
            }
        });

        vHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, item.title);
                // The subject holds the title. The body is the content with one leading newline
                // and two trailing ones, so "Hello" becomes "\nHello\n\n".
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "\n" + item.content + "\n\n");
                // Wrapping the intent in a chooser shows the app picker every time, with the given
                // string as its title, instead of using a remembered default.
                context.startActivity(Intent.createChooser(sharingIntent, "共有する"));
            }
        });


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the view itself while still
        // applying the parent's layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dynamic_content_item, parent, false);
        view.setClickable(true);
        return new DynamicContentViewHolder(view);
    }


}

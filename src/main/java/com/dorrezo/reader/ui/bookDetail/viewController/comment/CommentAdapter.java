/*
 * Shows at most the first three comments of a book. Each row has an avatar, a nickname, an
 * optional level and author badge, a like icon and count, a relative time and a reply count.
 * Clicks go to a CommentActionListener: the like label sends the comment id to praiseComment,
 * while the row, the text and the reply count send the whole comment to replayComment. Comment
 * text becomes a SpannableString in which [flower], [coin], known emoji codes and
 * [color=...]...[/color] runs are drawn as image or colored spans. setComments and
 * setLikedComments copy their input and refresh the whole list.
 */
package com.dorrezo.reader.ui.bookDetail.viewController.comment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.R;
import com.dorrezo.reader.api.response.CommentListResponse;
import com.dorrezo.reader.utils.CenteredImageSpan;
import com.dorrezo.reader.utils.DensityUtils2;
import com.dorrezo.reader.utils.GlideImageUtils;
import com.dorrezo.reader.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * context and layoutRes are set at construction. listener may stay null, and then clicks do
 * nothing.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    public Context context;
    public int layoutRes;
    /**
     * Owned by the adapter. setComments clears it and refills it, so the caller's list object is
     * never kept.
     */
    List<CommentListResponse> comments;
    CommentViewController.CommentActionListener listener;
    /**
     * Keys are the ids of comments the user has liked. Only whether a key is present matters; the
     * values are never read here.
     */
    HashMap<String, String> likedComments = new HashMap<>();
    /**
     * Parallel to emojiCodes: the code at index i in emojiCodes is drawn with the drawable at
     * index i here. Both must keep the same order and length, or codes get the wrong image or run
     * past the end.
     */
    public static final int []emojiResIds={
            R.mipmap.expression_89,
            R.mipmap.expression_90,
            R.mipmap.expression_60,
            R.mipmap.expression_53,
            R.mipmap.expression_75,
            R.mipmap.expression_21,
            R.mipmap.expression_24,
            R.mipmap.expression_40,
            R.mipmap.expression_18,
            R.mipmap.expression_65,
            R.mipmap.expression_72,
            R.mipmap.expression_85,
            R.mipmap.expression_4,
            R.mipmap.expression_12,
            R.mipmap.expression_94,
            R.mipmap.expression_55,
            R.mipmap.expression_47,
            R.mipmap.expression_20,
            R.mipmap.expression_54,
            R.mipmap.expression_14,
            R.mipmap.expression_32,
            R.mipmap.expression_61,
            R.mipmap.expression_48,
            R.mipmap.expression_58,
            R.mipmap.expression_34,
            R.mipmap.expression_66,
            R.mipmap.expression_98,
            R.mipmap.expression_26,
            R.mipmap.expression_45,
            R.mipmap.expression_10,
            R.mipmap.expression_77,
            R.mipmap.expression_31,
            R.mipmap.expression_50,
            R.mipmap.expression_7,
            R.mipmap.expression_11,
            R.mipmap.expression_46,
            R.mipmap.expression_87,
            R.mipmap.expression_81,
            R.mipmap.expression_80,
            R.mipmap.expression_5,
            R.mipmap.expression_1,
            R.mipmap.expression_68,
            R.mipmap.expression_51,
            R.mipmap.expression_95,
            R.mipmap.expression_30,
            R.mipmap.expression_27,
            R.mipmap.expression_15,
            R.mipmap.expression_22,
            R.mipmap.expression_29,
            R.mipmap.expression_19,
            R.mipmap.expression_100,
            R.mipmap.expression_42,
            R.mipmap.expression_84,
            R.mipmap.expression_79,
            R.mipmap.expression_86,
            R.mipmap.expression_82,
            R.mipmap.expression_2,
            R.mipmap.expression_41,
            R.mipmap.expression_39,
            R.mipmap.expression_35,
            R.mipmap.expression_76,
            R.mipmap.expression_28,
            R.mipmap.expression_6,
            R.mipmap.expression_71,
            R.mipmap.expression_88,
            R.mipmap.expression_67,
            R.mipmap.expression_91,
            R.mipmap.expression_63,
            R.mipmap.expression_64,
            R.mipmap.expression_74,
            R.mipmap.expression_33,
            R.mipmap.expression_36,
            R.mipmap.expression_23,
            R.mipmap.expression_9,
            R.mipmap.expression_97,
            R.mipmap.expression_78,
            R.mipmap.expression_59,
            R.mipmap.expression_44,
            R.mipmap.expression_83,
            R.mipmap.expression_3,
            R.mipmap.expression_56,
            R.mipmap.expression_69,
            R.mipmap.expression_37,
            R.mipmap.expression_57,
            R.mipmap.expression_13,
            R.mipmap.expression_73,
            R.mipmap.expression_99,
            R.mipmap.expression_93,
            R.mipmap.expression_96,
            R.mipmap.expression_49,
            R.mipmap.expression_17,
            R.mipmap.expression_70,
            R.mipmap.expression_8,
            R.mipmap.expression_52,
            R.mipmap.expression_16,
            R.mipmap.expression_92,
            R.mipmap.expression_25,
            R.mipmap.expression_62,
            R.mipmap.expression_38,
            R.mipmap.expression_43,
    };
    /**
     * Looked up with indexOf, which compares exact strings, so emoji codes match case-sensitively,
     * unlike [flower] and [coin].
     */
    public static final List<String> emojiCodes = new ArrayList<>(Arrays.asList("[NO]","[OK]","[乒乓]","[亲亲]","[便便]","[偷笑]","[傲慢]","[再见]","[冷汗]","[凋谢]","[刀]","[勾引]","[发呆]","[发怒]","[发抖]","[可怜]","[右哼哼]","[吐]","[吓]","[呲牙]","[咒骂]","[咖啡]","[哈欠]","[啤酒]","[嘘]","[嘴唇]","[回头]","[困]","[坏笑]","[大哭]","[太阳]","[奋斗]","[委屈]","[害羞]","[尴尬]","[左哼哼]","[差劲]","[弱]","[强]","[得意]","[微笑]","[心碎]","[快哭了]","[怄火]","[悠闲]","[惊恐]","[惊讶]","[愉快]","[憨笑]","[抓狂]","[投降]","[抠鼻]","[抱拳]","[拥抱]","[拳头]","[握手]","[撇嘴]","[擦汗]","[敲打]","[晕]","[月亮]","[流汗]","[流泪]","[炸弹]","[爱你]","[爱心]","[爱情]","[猪头]","[玫瑰]","[瓢虫]","[疑问]","[疯了]","[白眼]","[睡]","[磕头]","[礼物]","[篮球]","[糗大了]","[胜利]","[色]","[菜刀]","[蛋糕]","[衰]","[西瓜]","[调皮]","[足球]","[跳绳]","[跳跳]","[转圈]","[鄙视]","[酷]","[闪电]","[闭嘴]","[阴险]","[难过]","[飞吻]","[饥饿]","[饭]","[骷髅]","[鼓掌]"));
    /**
     * Created lazily from the paint of the first comment view that has a color run, then reused
     * for every colored span, including those in later rows.
     */
    TextPaint textPaint;
    public CommentAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
        comments = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Caps the list at three rows. For example, 10 comments show 3, 2 comments show 2, and an
        // empty list shows none.
        return Math.min(3, comments.size());
    }

    public void setComments(List<CommentListResponse> comments) {
        this.comments.clear();
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    public void setLikedComments(HashMap<String, String> likedComments) {
        this.likedComments.clear();
        this.likedComments.putAll(likedComments);
        notifyDataSetChanged();
    }

    public CommentListResponse getComment(int position) {
        // Returns null for an out-of-range position instead of throwing. For example, with 2
        // comments, positions 2 and -1 both give null.
        if (null != comments && position >= 0 && position <= comments.size() - 1) {
            return comments.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (null == getComment(position)) {
            return;
        }
        final CommentListResponse comment = getComment(position);
        GlideImageUtils.loadImageWithTransformPlaceholder(context,
                comment.getUser().getAvatarUrl(),
                holder.ivAvatar, R.mipmap.default_photo, R.mipmap.default_photo);
        holder.tvCommentNickname.setText(comment.getUser().getNickName());
        // Both branches set visibility, so a recycled row never keeps the previous user's level
        // badge.
        if (!TextUtils.isEmpty(comment.getUser().getLevel())) {
            holder.tvLevel.setVisibility(View.VISIBLE);
            holder.tvLevel.setText(comment.getUser().getLevel());

        } else {
            holder.tvLevel.setVisibility(View.GONE);
        }
        // Only an isAuthor value of 1 shows the author badge; any other value hides it.
        if (comment.getIsAuthor() == 1) {
            holder.tvAuthor.setVisibility(View.VISIBLE);
        } else {
            holder.tvAuthor.setVisibility(View.GONE);
        }
        // The like icon comes from likedComments, not from the comment itself. It changes only
        // when setLikedComments refreshes the list.
        if (likedComments.containsKey(comment.getId())) {
            holder.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_like_on, 0, 0, 0);
        } else {
            holder.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_like_off, 0, 0, 0);
        }
        holder.tvCommentText.setText(buildSpannableText(holder.tvCommentText,context,comment.getComment()));
        // The current time is divided by 1000, so createTime is compared on a scale of seconds.
        holder.tvCommentTime.setText(TimeUtils.formatRelativeDate(comment.getCreateTime(), System.currentTimeMillis() / 1000));
        // Listeners are set again on every bind and capture this row's comment, so a recycled view
        // acts on the comment it now shows.
        holder.tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPraiseClick(comment.getId());
            }
        });
        // The leading space separates the count from the icon drawn to its left.
        holder.tvLike.setText(" " + comment.getLikeNum());
        holder.tvReplyCommentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReplyClick(comment);
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReplyClick(comment);
            }
        });
        holder.tvCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReplyClick(comment);
            }
        });
        holder.tvReplyCommentNum.setText(" " + comment.getReplyNum());

    }

    private void onPraiseClick(final String commentId) {
        if (null != listener) {
            listener.praiseComment(commentId);
        }
    }

    private void onReplyClick(final CommentListResponse commentListResponse) {
        if (null != listener) {
            listener.replayComment(commentListResponse);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    /**
     * ButterKnife.bind fills the annotated fields through CommentAdapter$ViewHolder_ViewBinding.
     * rootView is the whole row and takes the row click.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        @BindView(R.id.iv_avatar)
        public ImageView ivAvatar;
        @BindView(R.id.tv_comment_nickname)
        public TextView tvCommentNickname;
        @BindView(R.id.tv_level)
        public TextView tvLevel;
        @BindView(R.id.tv_author)
        public TextView tvAuthor;
        @BindView(R.id.tv_comment_text)
        public TextView tvCommentText;
        @BindView(R.id.tv_comment_time)
        public TextView tvCommentTime;
        @BindView(R.id.tv_like)
        public TextView tvLike;
        @BindView(R.id.tv_replyCommentNum)
        public TextView tvReplyCommentNum;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.bind(this, rootView);
        }
    }

    public void setListener(CommentViewController.CommentActionListener listener) {
        this.listener = listener;
    }


    /**
     * Finds each token matched by the pattern and attaches a span over it. Characters are never
     * removed, so an unrecognized token stays visible as plain text.
     */
    private SpannableString buildSpannableText(TextView commentView,Context mContext, final String text) {
        final SpannableString ss = new SpannableString(text);
        // The first alternative matches a colored run from [color= up to the next [/color]. The
        // second matches the shortest bracketed token. A colored run is taken as one match, so the
        // brackets inside it are not matched again.
        final String regex = "\\[color=(.*?)\\[/color\\]|\\[.*?\\]";
        final Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        final Matcher m = p.matcher(ss);
        // Emoji are sized to the text size in pixels so they line up with the words; flower and
        // coin use a fixed 20dp instead.
        int size=(int) commentView.getTextSize();
        Drawable d;
        while (m.find()) {
            final String temp = m.group();  //得到这个字符串
            if (m.start() < 0) {
                continue;
            }
            // End offset of the match, exclusive. For example, [OK] found at offset 5 ends at 9.
            final int a = m.start() + temp.length();
            if ("[flower]".equalsIgnoreCase(temp)) {
                d = mContext.getResources().getDrawable(R.drawable.comment_flower);
                d.setBounds(0, 0, DensityUtils2.dpToPx(mContext, 20), DensityUtils2.dpToPx(mContext, 20));
                ss.setSpan(new CenteredImageSpan(d), m.start(), a, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if ("[coin]".equalsIgnoreCase(temp)) {
                d = mContext.getResources().getDrawable(R.drawable.comment_coin);
                d.setBounds(0, 0, DensityUtils2.dpToPx(mContext, 20), DensityUtils2.dpToPx(mContext, 20));
                ss.setSpan(new CenteredImageSpan(d), m.start(), a, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (emojiCodes.indexOf(temp) != -1) {
                d = mContext.getResources().getDrawable(emojiResIds[emojiCodes.indexOf(temp)]);
                d.setBounds(0,0,size,size);
                ss.setSpan(new CenteredImageSpan(d), m.start(), a, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if (temp.startsWith("[color=") && !TextUtils.isEmpty(temp)) {
                int colorEnd = temp.indexOf("]");
                // For "[color=#FF0000]hi[/color]", colorEnd is 14 (the first ']') and textEnd is
                // 17 (the first '[' after index 0). That gives the color "#FF0000" and the text
                // "hi".
                int textEnd = temp.indexOf("[", 1);
                // A ']' and a later '[' are both needed to cut out the color and the text; without
                // them the run is left as plain text.
                if (colorEnd < 0 || textEnd <= colorEnd) {
                    continue;
                }
                String color = temp.substring(0, colorEnd).replaceAll("\\[color=", "").replaceAll("]","");
                String noColorText = temp.substring(colorEnd + 1, textEnd);
                if (TextUtils.isEmpty(color)) {
                    continue;
                }
                int parsedColor;
                // Color.parseColor throws IllegalArgumentException for a value it cannot read.
                // Catching it leaves the run as plain text instead of failing the bind.
                try {
                    parsedColor = Color.parseColor(color);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                if (null == textPaint) {
                    textPaint = new TextPaint(commentView.getPaint());
                }
                // The span covers the whole match, tags included, and receives only the inner text
                // and the parsed color.
                ss.setSpan(new ColoredTextSpan(noColorText, textPaint, parsedColor), m.start(), a, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Tokens that matched no branch are returned with no span over them.
        return ss;

    }
}

package cn.com.garrolix.oneapps.model;

import androidx.recyclerview.widget.DiffUtil;

import java.io.Serializable;
import java.util.Objects;

public class Environment implements Serializable {
    public String name;
    public String url;

    public String environmentId;
    public String clientId;
    public String clientSecret;
    public String loginType;//登录类型，CRM 代表直连CRM
    public String loginUrl;
    public String homeUrl;
    public String grantType;
    public String resource;
    public String client_credentials;

    /**
     * Items count as the same whenever environmentId matches, and as unchanged while their name and
     * url stay too. environmentId must be non-null on the old entry.
     */
    public static final DiffUtil.ItemCallback<Environment> DIFF_CALLBACK = new DiffUtil.ItemCallback<Environment>() {
        @Override
        public boolean areItemsTheSame(Environment oldItem, Environment newItem) {
            return oldItem.environmentId.equals(newItem.environmentId);
        }

        @Override
        public boolean areContentsTheSame(Environment oldItem, Environment newItem) {
            return oldItem.environmentId.equals(newItem.environmentId)
                    && Objects.equals(oldItem.name, newItem.name) && Objects.equals(oldItem.url, newItem.url);
        }
    };

    /**
     * Case-insensitive and null-tolerant: "crm" matches, and a null loginType gives false.
     */
    public boolean isDirectConnectToCRM() {
        return "CRM".equalsIgnoreCase(loginType);
    }
}

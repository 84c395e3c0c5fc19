/*
 * Lets the user redeem a 6-character card code and lists the user's card records. initContent
 * wires a RecyclerView to a RedeemAdapter, a pull-to-refresh layout and an exchange button, then
 * starts the first list load. Both the exchange and the list load go through RemoteApi.postCommand
 * with a "Command" parameter, each wrapped in a card-specific callback around a UiCallback. Any
 * exchange response reloads the list, and one exact success text also refreshes the cached user
 * info.
 */
package net.dorverio.app.ui.wode.renwu;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;

import net.dorverio.app.R;
import net.dorverio.app.adapter.RedeemAdapter;
import net.dorverio.app.callback.UiCallback;
import net.dorverio.app.data.AppDao;
import net.dorverio.app.net.RequestParams;
import net.dorverio.app.net.api.RemoteApi;
import net.dorverio.app.service.CardExchangeCallback;
import net.dorverio.app.service.CardLogRefreshCallback;
import net.dorverio.app.service.UserService;
import net.dorverio.app.ui.fragment.BaseActivity;

public class RenWuHeZuoDuiHuanActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
{
    protected RecyclerView recyclerView;
    /**
     * Holds the RedeemAdapter created in initContent; onRefresh casts it back to call setNewData.
     */
    protected BaseQuickAdapter                                               adapter;
    protected SwipeRefreshLayout refreshLayout;
    
    
    /**
     * True while an exchange request is in flight; button taps are ignored until onResult or
     * onError clears it.
     */
    private boolean exchanging = false;

    @Override
    public void setContentLayout()
    {
        this.setContentView(R.layout.wode_renwu_hezuoduihuan_activity);
    }

    @Override
    public void initContent() {
    
        this.refreshLayout = ((SwipeRefreshLayout)this.findViewById(R.id.swipeLayout));
        this.refreshLayout.setOnRefreshListener(this);
        
        this.title = "兑换阅闻卡";
    
        this.recyclerView = ((RecyclerView)this.findViewById(R.id.rv_list));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
    
        this.adapter = new RedeemAdapter();
        this.adapter.openLoadAnimation();
    
        this.recyclerView.setAdapter(this.adapter);
        
        Button duihuanBT = (Button)this.findViewById(R.id.duihuan_check);
        duihuanBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A second tap while a request is pending does nothing, so the same code is not
                // sent twice.
                if(!exchanging) {
                    final EditText codeET = (EditText)RenWuHeZuoDuiHuanActivity.this.findViewById(R.id.duihuan_cardno);
                    final String code = codeET.getText().toString();
                    // Only the length is checked, not the characters: "12345" and "1234567" get
                    // the toast, while "abc123" is sent.
                    if (code == null || code.length() != 6) {
                        Toast.makeText(RenWuHeZuoDuiHuanActivity.this, "请输入6位卡号", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {
                        // Set before the request and cleared in both callbacks; if neither
                        // callback runs, the button stays blocked.
                        exchanging = true;
                        ((Button)RenWuHeZuoDuiHuanActivity.this.findViewById(R.id.duihuan_check)).setBackground(RenWuHeZuoDuiHuanActivity.this.getResources().getDrawable(R.color.app_yellowaa));
                        
                        // The app_yellowaa background marks the pending state, and both outcomes
                        // restore app_yellow.
                        final UiCallback callback = new UiCallback(RenWuHeZuoDuiHuanActivity.this) {
                            @Override
                            public void onResult(final String responseString) {
                                Toast.makeText(RenWuHeZuoDuiHuanActivity.this, responseString, Toast.LENGTH_SHORT).show();
                                ((Button)RenWuHeZuoDuiHuanActivity.this.findViewById(R.id.duihuan_check)).setBackground(RenWuHeZuoDuiHuanActivity.this.getResources().getDrawable(R.color.app_yellow));
                                
                                exchanging = false;
    
                                // Reloads the card list after any response text, including a
                                // failure message.
                                refreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.setRefreshing(true);
    
                                        onRefresh();
                                    }
    
                                });
    
                                // Only this exact response text refreshes the cached user info;
                                // the inner callback ignores both its result and its error.
                                if(responseString.equals("兑换成功")) {
    
                                    UserService.refreshUserInfo(new UiCallback(RenWuHeZuoDuiHuanActivity.this) {
                                        @Override
                                        public void onResult(final String result) {
                                            
                                        }
    
                                        @Override
                                        public void onError(final String error) {
    
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(final String error) {
                                Toast.makeText(RenWuHeZuoDuiHuanActivity.this, error, Toast.LENGTH_SHORT).show();
                                ((Button)RenWuHeZuoDuiHuanActivity.this.findViewById(R.id.duihuan_check)).setBackground(RenWuHeZuoDuiHuanActivity.this.getResources().getDrawable(R.color.app_yellow));
                                exchanging = false;
                            }
                        };
                        // CardExchangeCallback wraps the UiCallback that updates this screen.
                        final CardExchangeCallback exchangeCallback = new CardExchangeCallback(callback);
                        final RequestParams params = new RequestParams();
                        // The command name and the 6-character code are sent as request parameters
                        // under "GetCommand".
                        params.put("Command", "postUserCardLog");
                        params.put("CardNO", code);
                        RemoteApi.postCommand("GetCommand", params, exchangeCallback);

                    }
                }
            }
        });
    
        // Posted rather than called directly, so the first load and its spinner start after
        // initContent returns.
        this.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
        
                onRefresh();
            }
    
        });
        
    }
    
    
    
    @Override
    protected void onDestroy() {
        
        super.onDestroy();
    }
    
    
    @Override
    public void onRefresh() {
    
        // The result string is not used; on success the list is rebuilt from
        // AppDao.getInstance().listCards(). The spinner is hidden on either outcome.
        UiCallback callback = new UiCallback(RenWuHeZuoDuiHuanActivity.this) {
        
            @Override
            public void onResult(String result) {
                ((RedeemAdapter)adapter).setNewData(AppDao.getInstance().listCards());
                refreshLayout.setRefreshing(false);
            }
        
            @Override
            public void onError(String error) {
                Toast.makeText(RenWuHeZuoDuiHuanActivity.this.context, error, Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
            }
        };
        // The list request sends only the "getUserCardLog" command, with no code.
        CardLogRefreshCallback cardLogCallback = new CardLogRefreshCallback(callback);
        RequestParams params = new RequestParams();
        params.put("Command", "getUserCardLog");
        RemoteApi.postCommand("GetCommand", params, cardLogCallback);
    }
}

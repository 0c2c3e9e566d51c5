/*
 * Adds view binding and click wiring to HostShipmentFragment, using the AndroidAnnotations
 * notifier mechanism. During onCreate the fragment registers itself as a listener on its own
 * notifier. onCreateView keeps the root view, inflating host_shipment_frag when the parent
 * supplies none. onViewCreated then fires the notifier, whose callback onViewChanged looks up
 * every widget by id, stores it in the inherited fields, attaches click handlers that delegate to
 * parent methods, and finally calls init(). loadData is deferred onto the main thread, and the
 * nested builder creates instances of this subclass with arguments attached.
 */
package com.oblafen.mengma.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HostShipmentFragment_
    extends HostShipmentFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view kept from onCreateView until onDestroyView; outside that window every id lookup
     * through findViewById yields null.
     */
    private View contentView_;
    /**
     * Notifier owned by this instance, so listeners registered during onCreate go here rather than
     * to whatever notifier was current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers the listener; restoring the
        // previous notifier afterwards keeps this registration from landing in, or replacing,
        // someone else's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration has to happen while the replacement notifier is current, which is why it
        // comes before the restore below.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Searches only the stored root view; before onCreateView or after onDestroyView it returns
     * null instead of throwing.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; the layout is inflated only when the
        // parent returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment machinery adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.host_shipment_frag, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference before the parent tears down the view stops later lookups from
        // reaching a destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Registers against whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Entry point for building instances; arguments set on the builder reach the fragment in
     * build().
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Runs when onViewCreated fires the notifier; a field stays null if the layout lacks its id.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        kvlReceiveMobile = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlReceiveMobile));
        kvlCarWeight = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlCarWeight));
        metFreeDesc = ((MaterialEditText) hasViews.internalFindViewById(R.id.metFreeDesc));
        kvlSinglePrice = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlSinglePrice));
        kvlStart = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlStart));
        kvlCarType = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlCarType));
        kvlLoadMobile = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlLoadMobile));
        kvlLossArea = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlLossArea));
        metRemark = ((MaterialEditText) hasViews.internalFindViewById(R.id.metRemark));
        // No explicit cast here, so the generic return type is inferred from the field's declared
        // type.
        llLoading = hasViews.internalFindViewById(R.id.llLoading);
        kvlLoadFee = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlLoadFee));
        kvlEnd = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlEnd));
        kvlOther = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlOther));
        kvlSend = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlSend));
        kvlGoodsWeight = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlGoodsWeight));
        kvlCarStatus = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlCarStatus));
        kvlPath = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlPath));
        kvlSendDate = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlSendDate));
        kvlLossRemark = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlLossRemark));
        kvlFee = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlFee));
        kvlCarLength = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlCarLength));
        kvlGoodsType = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlGoodsType));
        kvlGoodsWeightUnit = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlGoodsWeightUnit));
        kvlPrePay = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlPrePay));
        metLossRemark = ((MaterialEditText) hasViews.internalFindViewById(R.id.metLossRemark));
        kvlDriveDeclare = ((KeyValueLayout) hasViews.internalFindViewById(R.id.kvlDriveDeclare));
        // Each listener is attached only when its view was found, so a layout without that id
        // skips the wiring instead of throwing NullPointerException.
        if (kvlCarWeight!= null) {
            kvlCarWeight.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The qualified this reaches the fragment from inside the anonymous listener;
                    // the handler runs on the UI thread when the row is tapped.
                    HostShipmentFragment_.this.chooseCarWeight();
                }

            });
        }
        if (kvlPrePay!= null) {
            kvlPrePay.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.choosePrePay();
                }

            });
        }
        if (kvlGoodsWeight!= null) {
            kvlGoodsWeight.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.enterGoodsWeight();
                }

            });
        }
        if (kvlLossArea!= null) {
            kvlLossArea.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.enterLossArea();
                }

            });
        }
        if (kvlStart!= null) {
            kvlStart.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.chooseStartAddress();
                }

            });
        }
        if (kvlSinglePrice!= null) {
            kvlSinglePrice.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.enterSinglePrice();
                }

            });
        }
        if (kvlGoodsType!= null) {
            kvlGoodsType.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.chooseGoodType();
                }

            });
        }
        if (kvlReceiveMobile!= null) {
            kvlReceiveMobile.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.enterReciveMobile();
                }

            });
        }
        if (kvlFee!= null) {
            kvlFee.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.enterFee();
                }

            });
        }
        if (kvlLoadMobile!= null) {
            kvlLoadMobile.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.enterLoadMobile();
                }

            });
        }
        {
            // The next button has no field, so it is looked up locally only to attach its click
            // handler.
            View view = hasViews.internalFindViewById(R.id.btnNext);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        HostShipmentFragment_.this.gotoNext();
                    }

                });
            }
        }
        if (kvlPath!= null) {
            kvlPath.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.enterPath();
                }

            });
        }
        if (kvlEnd!= null) {
            kvlEnd.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.chooseEndAddress();
                }

            });
        }
        if (kvlCarStatus!= null) {
            kvlCarStatus.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.chooseCarCondition();
                }

            });
        }
        if (kvlCarLength!= null) {
            kvlCarLength.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.chooseCarLength();
                }

            });
        }
        if (kvlGoodsWeightUnit!= null) {
            kvlGoodsWeightUnit.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.chooseUnits();
                }

            });
        }
        if (kvlSend!= null) {
            kvlSend.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.chooseSendAgent();
                }

            });
        }
        if (kvlCarType!= null) {
            kvlCarType.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.chooseCarType();
                }

            });
        }
        if (kvlSendDate!= null) {
            kvlSendDate.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    HostShipmentFragment_.this.enterSendDate();
                }

            });
        }
        // Called last, after all fields are bound and listeners attached, so init() can rely on
        // every view the layout provided.
        init();
    }

    /**
     * Returns at once; the parent's loadData runs later as a separate main-thread message, even
     * when called from the main thread.
     */
    @Override
    public void loadData() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // Calling super explicitly reaches the parent's loading logic; calling loadData()
                // here would just post this override again and never load.
                HostShipmentFragment_.super.loadData();
            }

        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // contentView_ is already set in onCreateView, so by this point lookups in onViewChanged
        // can find the widgets.
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on the listener registered in onCreate, which binds the views and
        // calls init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Produces a HostShipmentFragment whose runtime class is this subclass, so view binding and
     * click wiring take effect.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<HostShipmentFragment_.FragmentBuilder_, HostShipmentFragment>
    {


        @Override
        public HostShipmentFragment build() {
            // Instantiates the subclass; building the parent class directly would skip all view
            // binding.
            HostShipmentFragment_ fragment_ = new HostShipmentFragment_();
            // Arguments are attached before the fragment is returned, so they are in place by the
            // time the caller adds it.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

/*
 * Supplies the wizard's root page list, chosen by the type passed to the constructor: type 1 gets
 * four pages in a fixed order, each marked not required, and any other type gets none.
 */
package com.example.android.wizardpager;

import android.content.Context;

import com.example.android.wizardpager.wizard.model.AbstractWizardModel;
import com.example.android.wizardpager.wizard.model.CompleteWizardPrimeInfoPage;
import com.example.android.wizardpager.wizard.model.PageList;
import com.example.android.wizardpager.wizard.model.WelcomeWizardPrimeInfoPage;
import com.example.android.wizardpager.wizard.model.WizardDeviceInfoPage;
import com.example.android.wizardpager.wizard.model.WizardProfileInfoPage;

public class SandwichWizardModel extends AbstractWizardModel {
    public SandwichWizardModel(Context context,int type) {
        super(context, type);
    }

    @Override
    protected PageList onNewRootPageList() {
    	if(mType == 1){
    		// The Device page is the only one also handed the type.
    		return new PageList(
                    new WelcomeWizardPrimeInfoPage(this, "Welcome").setRequired(false),
                    new WizardDeviceInfoPage(this, "Device", mType).setRequired(false),
                    new WizardProfileInfoPage(this, "Profile").setRequired(false),
                    new CompleteWizardPrimeInfoPage(this, "Complete").setRequired(false)
            );
    	}
    	else{
    		// Every type other than 1 yields null rather than an empty PageList.
    		return null;
    	}
    }
}

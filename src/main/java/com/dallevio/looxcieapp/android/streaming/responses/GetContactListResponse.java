/*
 * Handles a server reply that carries a contact list. handleResponse parses the JSON string in the
 * message and checks the completion code; on success it fills contactList from the "ContactList"
 * array. Other codes go to the inherited handle method and JSON errors go to showError. Callers
 * read the result afterwards through getContactList.
 */
package com.dallevio.looxcieapp.android.streaming.responses;

import android.os.Message;

import com.dallevio.looxcieapp.android.streaming.ImportContact;
import com.dallevio.looxcieapp.android.streaming.JSONBuilder;
import com.dallevio.looxcieapp.android.streaming.JsonResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetContactListResponse extends DallevioResponse {

    public GetContactListResponse(OnDallevioResponseListener listener) {
        super(listener);
    }

    private ArrayList<ImportContact> contactList;

    @Override
    public int handleResponse(Message msg) {
        // Reset on every call, so contacts from an earlier response never carry over; on a
        // non-zero code the list stays empty.
        contactList = new ArrayList<ImportContact>();

        try {
            String response = (String)msg.obj;
            JSONObject json = new JSONObject(response);
            JsonResponse res = JSONBuilder.create(json);
            int code = res.getCompletionCode();

            // Returns 2 only when the code is 0 and the whole array was read. Every other path
            // falls through to return 3, including a JSONException thrown partway through
            // building, which leaves a partly filled list.
            switch (code) {
            case 0:
                onContactsRetrieved(json);
                return 2;
            default:
                handle(res);
                break;
            }
        }
        catch (JSONException e) {
            showError(e);
        }

        return 3;
    }

    private void onContactsRetrieved (JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("ContactList");
        JSONObject contact = null;
        ImportContact importContact = null;

        for (int i = 0; i < array.length(); ++i) {
            contact = array.getJSONObject(i);
            importContact = JSONBuilder.creatImportContact(contact);
            // Entries for which creatImportContact returns null are skipped, so the list can be
            // shorter than the array.
            if (importContact != null) {
                contactList.add(importContact);
            }
        }
    }

    /**
     * @return the contactList
     */
    public ArrayList<ImportContact> getContactList() {
        return contactList;
    }
}

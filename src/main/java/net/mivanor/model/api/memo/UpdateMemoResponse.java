package net.mivanor.model.api.memo;

import net.mivanor.model.api.ApiResponse;

/**
 * Reply to creating or updating a memo: the usual envelope with the saved memo as data.
 */
public class UpdateMemoResponse extends ApiResponse<Memo> {
}

/*
 * Declares an empty model type that gets all of its members from BaseModel, typed to itself.
 */
package com.ixrovik.thetime.mvp.model

import ixrovik.mimibao.mvp.model.BaseModel

class SmsBean : BaseModel<SmsBean>()

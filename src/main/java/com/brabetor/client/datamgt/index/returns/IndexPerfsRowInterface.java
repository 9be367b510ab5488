/*
 * Date accessor contract that IndexPerfsRow implements for its row date.
 */
package com.brabetor.client.datamgt.index.returns;

import java.util.Date;

interface IndexPerfsRowInterface
{
    public Date getDate();

    public void setDate(Date date);
}
